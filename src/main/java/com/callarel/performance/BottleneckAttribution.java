/*
 * Outcomes that PerformanceAttribution.classify can assign.
 */
package com.callarel.performance;

public enum BottleneckAttribution {
    CPU_BOUND,
    GPU_BOUND,
    MIXED,
    UNKNOWN,
    INSUFFICIENT_DATA
}
