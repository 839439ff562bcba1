/*
 * Names the categories that frame or tick time can be attributed to, with UNKNOWN as the fallback.
 */
package com.callarel.detection;

public enum BottleneckCategory {
    CPU_BOUND,
    GPU_BOUND,
    RENDER_THREAD_BOUND,
    GAME_THREAD_BOUND,
    CLIENT_TICK_BOUND,
    CREATE_RENDER_BOUND,
    CREATE_SIMULATION_BOUND,
    FLYWHEEL_BOUND,
    SHADER_BOUND,
    CHUNK_BOUND,
    MEMORY_BOUND,
    GC_BOUND,
    SCHEDULER_BOUND,
    SERVER_TICK_BOUND,
    CREATE_SERVER_BOUND,
    ENTITY_BOUND,
    BLOCK_ENTITY_BOUND,
    NETWORK_RELATED,
    /**
     * The attributor's starting choice for primary before any total is compared.
     */
    UNKNOWN
}
