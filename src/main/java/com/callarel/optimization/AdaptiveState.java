package com.callarel.optimization;

/**
 * Order matters: ordinal comparison treats later constants as more severe.
 */
public enum AdaptiveState {
    NORMAL,
    SAFE,
    MODERATE,
    AGGRESSIVE,
    EMERGENCY
}
