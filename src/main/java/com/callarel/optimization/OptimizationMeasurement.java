package com.callarel.optimization;

public record OptimizationMeasurement(
        double averageFps,
        double onePercentLowFps,
        double zeroPointOnePercentLowFps,
        double p99FrameMillis,
        double maxFrameMillis,
        double mspt,
        long workUnits,
        long skippedUnits
) {
    /**
     * NaN timings and zero counts mark a measurement with no data.
     */
    public static OptimizationMeasurement unavailable() {
        return new OptimizationMeasurement(
                Double.NaN,
                Double.NaN,
                Double.NaN,
                Double.NaN,
                Double.NaN,
                Double.NaN,
                0,
                0
        );
    }

    public boolean available() {
        // Counts as available if average FPS is finite or any work was counted, so action
        // measurements with NaN FPS but nonzero counters still qualify.
        return Double.isFinite(averageFps) || workUnits > 0 || skippedUnits > 0;
    }
}
