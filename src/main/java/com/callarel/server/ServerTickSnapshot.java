/*
 * Holds one set of tick-time statistics in milliseconds per tick. The unavailable value has a zero
 * sample count and NaN figures, so available() and tps() can tell it apart from a measured
 * snapshot.
 */
package com.callarel.server;

import java.util.OptionalDouble;

/** Immutable server tick statistics, or an explicit unavailable value before any tick is measured. */
public record ServerTickSnapshot(
        int sampleCount,
        double averageMspt,
        double medianMspt,
        double p95Mspt,
        double p99Mspt,
        double maximumMspt,
        long tickOverruns,
        double tickBudgetUtilization) {

    public static ServerTickSnapshot unavailable() {
        return new ServerTickSnapshot(0, Double.NaN, Double.NaN, Double.NaN, Double.NaN, Double.NaN, 0, Double.NaN);
    }

    public boolean available() {
        return sampleCount > 0;
    }

    /**
     * TPS comes from the average and is capped at 20, so 40 ms gives 1000/40 = 25, reported as 20.
     * A NaN, infinite or non-positive average gives an empty result.
     */
    public OptionalDouble tps() {
        return Double.isFinite(averageMspt) && averageMspt > 0D
                ? OptionalDouble.of(Math.min(20D, 1000D / averageMspt))
                : OptionalDouble.empty();
    }
}
