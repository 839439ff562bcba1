/*
 * Phases a measurement session passes through; the last three end it.
 */
package com.callarel.measurement;

public enum RuntimeMeasurementState {
    IDLE,
    PREPARING,
    WARMUP,
    BASELINE,
    OBSERVATION,
    EXPERIMENT,
    COOLDOWN,
    ANALYSIS,
    COMPLETED,
    CANCELLED,
    FAILED
}
