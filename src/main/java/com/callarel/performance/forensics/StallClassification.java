/*
 * Frame categories that PerformanceForensicsEngine stores as byte ordinals and writes to JSON by
 * constant name.
 */
package com.callarel.performance.forensics;

/** Categories a recorded frame can be attributed to. */
public enum StallClassification {
    CPU_GAME_THREAD,
    CPU_RENDER_THREAD,
    GPU_WAIT,
    CHUNK_BUILD,
    CHUNK_UPLOAD,
    CREATE_RENDER,
    FLYWHEEL_RENDER,
    SODIUM_RENDER,
    IRIS_SHADER,
    SHADER_COMPILATION,
    RESOURCE_RELOAD,
    GC,
    MEMORY_ALLOCATION,
    LOCK_CONTENTION,
    SYNCHRONIZATION,
    PRESENT,
    UNKNOWN
}
