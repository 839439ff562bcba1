/*
 * FPS values are 1000 / ms, so 16 ms gives 62.5 FPS. Any NaN, infinite, zero or negative time
 * yields empty. The unavailable instance has zero samples and all-NaN times, so every FPS query on
 * it is empty.
 */
package com.callarel.performance;

import java.util.OptionalDouble;

/**
 * Immutable frame-time statistics: latest, average, median and tail percentiles.
 * The 1% and 0.1% low FPS values are only reported once enough samples exist.
 */
public record FrameTimeSnapshot(
        int sampleCount,
        double latestFrameTimeMillis,
        double averageFrameTimeMillis,
        double medianFrameTimeMillis,
        double p95FrameTimeMillis,
        double p99FrameTimeMillis,
        double p999FrameTimeMillis
) {
    public static final int MINIMUM_TAIL_SAMPLES = 100;

    public static FrameTimeSnapshot unavailable() {
        return new FrameTimeSnapshot(0, Double.NaN, Double.NaN, Double.NaN, Double.NaN,
                Double.NaN, Double.NaN);
    }

    public boolean available() {
        return sampleCount > 0;
    }

    public OptionalDouble currentFps() {
        return fpsFromMillis(latestFrameTimeMillis);
    }

    public OptionalDouble averageFps() {
        return fpsFromMillis(averageFrameTimeMillis);
    }

    public OptionalDouble onePercentLowFps() {
        // The one-percent low reads the p99 frame time: a 40 ms tail frame gives 25 FPS.
        return tailsEvaluable() ? fpsFromMillis(p99FrameTimeMillis) : OptionalDouble.empty();
    }

    public OptionalDouble zeroPointOnePercentLowFps() {
        return tailsEvaluable() ? fpsFromMillis(p999FrameTimeMillis) : OptionalDouble.empty();
    }

    /**
     * Checked against the stored count, so an unavailable snapshot with 0 samples is never
     * evaluable.
     */
    public boolean tailsEvaluable() {
        return sampleCount >= MINIMUM_TAIL_SAMPLES;
    }

    private static OptionalDouble fpsFromMillis(double millis) {
        return Double.isFinite(millis) && millis > 0.0
                ? OptionalDouble.of(1000.0 / millis)
                : OptionalDouble.empty();
    }
}
