package com.callarel.hardware;

/**
 * Enum for hardware classification based on system specs.
 * Used to automatically adjust optimization strategies.
 */
public enum HardwareClass {
    /**
     * Ordered weakest first; a class is reached only when every lower tier's thresholds are
     * cleared.
     */
    VERY_LOW,   // < 2 cores or < 2GB RAM
    LOW_END,    // < 4 cores, < 4GB RAM or < 2GB max heap
    MID_RANGE,  // < 8 cores, < 8GB RAM or < 4GB max heap
    HIGH_END    // 8+ cores, 8+ GB RAM and 4+ GB max heap
}
