package com.callarel.benchmark;

/** Whether Callarel was off or on during a measurement. */
public enum BenchmarkMode {
    /**
     * Whether Callarel was off or on for a sample set.
     */
    CALLAREL_OFF,
    CALLAREL_ON
}
