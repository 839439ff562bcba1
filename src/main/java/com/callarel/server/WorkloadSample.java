/*
 * Records one category's operation count and elapsed milliseconds.
 */
package com.callarel.server;

import java.util.Objects;

/** One non-identifying workload sample. */
public record WorkloadSample(WorkloadCategory category, long operations, double millis) {
    public WorkloadSample {
        Objects.requireNonNull(category, "category");
        // A negative count, or milliseconds that are negative, NaN or infinite, is rejected at
        // construction.
        if (operations < 0 || !Double.isFinite(millis) || millis < 0)
            throw new IllegalArgumentException("invalid workload sample");
    }
}
