package com.callarel.optimization;

/**
 * Scoring and regression checks over frame and tick metrics.
 */
public final class PerformanceScore {
    private PerformanceScore() {
    }

    public static double compute(
            double averageFps,
            double onePercentLow,
            double zeroPointOnePercentLow,
            double p95FrameMillis,
            double p99FrameMillis,
            double maxFrameMillis,
            double tps,
            double mspt,
            double cpuOverhead,
            double memoryOverhead
    ) {
        double fps = finite(averageFps, 0.0);
        double low1 = finite(onePercentLow, 0.0);
        double low01 = finite(zeroPointOnePercentLow, 0.0);
        // Unknown frame and tick times fall back to 50 ms, unknown rates and overheads to zero,
        // and negatives clamp to zero so the divisors stay at least one.
        double p95 = Math.max(0.0, finite(p95FrameMillis, 50.0));
        double p99 = Math.max(0.0, finite(p99FrameMillis, 50.0));
        double max = Math.max(0.0, finite(maxFrameMillis, 50.0));
        double ticks = finite(tps, 0.0);
        double tickMs = Math.max(0.0, finite(mspt, 50.0));
        double cpu = Math.max(0.0, finite(cpuOverhead, 0.0));
        double mem = Math.max(0.0, finite(memoryOverhead, 0.0));
        // Low percentiles are weighted above the average, and each frame-time term shrinks as time
        // grows; for example p99 of 9 ms adds 1400 / 10 = 140.
        double stability =
                low1 * 1.6
                        + low01 * 2.2
                        + 1000.0 / (1.0 + p95)
                        + 1400.0 / (1.0 + p99)
                        + 800.0 / (1.0 + max);
        double throughput = fps + ticks * 8.0 + 50.0 / (1.0 + tickMs);
        double penalty = cpu * 0.05 + mem * 0.02;
        return stability + throughput - penalty;
    }

    public static boolean isRegression(
            OptimizationMeasurement before,
            OptimizationMeasurement after
    ) {
        if (before == null || after == null) {
            return false;
        }
        // Checks run in order and the first failing one decides: lows may drop 5%, p99 and mspt
        // may rise 5%, average FPS may drop 2%.
        if (worse(after.onePercentLowFps(), before.onePercentLowFps(), 0.05)) {
            return true;
        }
        if (worse(after.zeroPointOnePercentLowFps(),
                before.zeroPointOnePercentLowFps(), 0.05)) {
            return true;
        }
        if (worseHigher(after.p99FrameMillis(), before.p99FrameMillis(), 0.05)) {
            return true;
        }
        if (worseHigher(after.mspt(), before.mspt(), 0.05)) {
            return true;
        }
        return worse(after.averageFps(), before.averageFps(), 0.02);
    }

    /**
     * Returns false when either value is not finite or the baseline is not positive, so NaN
     * metrics never count as a regression.
     */
    private static boolean worse(double after, double before, double ratio) {
        return Double.isFinite(after)
                && Double.isFinite(before)
                && before > 0.0
                && after < before * (1.0 - ratio);
    }

    private static boolean worseHigher(
            double after,
            double before,
            double ratio
    ) {
        return Double.isFinite(after)
                && Double.isFinite(before)
                && before > 0.0
                && after > before * (1.0 + ratio);
    }

    private static double finite(double value, double fallback) {
        return Double.isFinite(value) ? value : fallback;
    }
}
