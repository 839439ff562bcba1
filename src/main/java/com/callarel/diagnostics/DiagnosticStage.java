/*
 * Measurements and the result recorded for one diagnostic state.
 */
package com.callarel.diagnostics;

public record DiagnosticStage(DiagnosticState state, long durationNanos, int sampleCount, int discardedSamples, int unavailableMeasurements, String result) {}
