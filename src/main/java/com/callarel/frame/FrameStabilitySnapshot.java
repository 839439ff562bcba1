/*
 * Immutable summary of recent frame times in milliseconds, with helpers that turn a frame time
 * into frames per second as 1000 divided by it.
 */
package com.callarel.frame;

public record FrameStabilitySnapshot(
    int sampleCount,
    double averageMillis,
    double smoothedMillis,
    double p50Millis,
    double p95Millis,
    double p99Millis,
    double p999Millis,
    double maxMillis,
    long stallCount,
    long severeStallCount,
    long maxStallMillis
) {
    /**
     * Empty result with zero counts and NaN times, so every FPS helper also returns NaN.
     */
    public static FrameStabilitySnapshot unavailable() {
        return new FrameStabilitySnapshot(
            0,
            Double.NaN,
            Double.NaN,
            Double.NaN,
            Double.NaN,
            Double.NaN,
            Double.NaN,
            Double.NaN,
            0,
            0,
            0
        );
    }

    public double averageFps() {
        return averageMillis > 0.0 ? 1000.0 / averageMillis : Double.NaN;
    }

    public double onePercentLowFps() {
        // A p99 of 20 ms gives 50 FPS; a zero or NaN p99 gives NaN.
        return p99Millis > 0.0 ? 1000.0 / p99Millis : Double.NaN;
    }

    public double zeroPointOnePercentLowFps() {
        return p999Millis > 0.0 ? 1000.0 / p999Millis : Double.NaN;
    }
}
