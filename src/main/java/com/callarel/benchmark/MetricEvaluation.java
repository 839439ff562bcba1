/*
 * Immutable metric outcome whose constructor rejects any null component; insufficient builds one
 * with value and status both NOT_EVALUABLE and a reason naming the observed and required sample
 * counts.
 */
package com.callarel.benchmark;

import java.util.Objects;

/** Evaluated metric value with its status, source and reason; too few samples yield NOT_EVALUABLE. */
public record MetricEvaluation(String value, String status, String source, String reason) {
    public MetricEvaluation {
        Objects.requireNonNull(value, "value");
        Objects.requireNonNull(status, "status");
        Objects.requireNonNull(source, "source");
        Objects.requireNonNull(reason, "reason");
    }

    public static MetricEvaluation insufficient(String source, int samples, int minimumSamples) {
        // Zero samples is accepted but a minimum below one is not; insufficient(src, 3, 10) yields
        // the reason "INSUFFICIENT_SAMPLE: 3 of 10".
        if (samples < 0 || minimumSamples < 1) {
            throw new IllegalArgumentException("invalid sample counts");
        }
        return new MetricEvaluation("NOT_EVALUABLE", "NOT_EVALUABLE", source,
                "INSUFFICIENT_SAMPLE: " + samples + " of " + minimumSamples);
    }
}
