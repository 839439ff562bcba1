package com.callarel.benchmark;

import java.util.Objects;

/**
 * Evidence status of benchmark samples taken in one Callarel mode.
 *
 * @param mode measured Callarel mode
 * @param sampleCount nonnegative runtime sample count
 * @param status evidence status, such as {@code MEASURED} or {@code NOT_EVALUABLE}
 * @param reason evidence reason, such as {@code sufficient runtime samples}
 */
public record BenchmarkEvidence(
        BenchmarkMode mode,
        int sampleCount,
        String status,
        String reason
) {
    public BenchmarkEvidence {
        Objects.requireNonNull(mode, "mode");
        Objects.requireNonNull(status, "status");
        Objects.requireNonNull(reason, "reason");
        // The count is checked here as well, so evidence built directly also rejects negative
        // counts.
        if (sampleCount < 0) throw new IllegalArgumentException("sampleCount must not be negative");
    }

    /**
     * Marks the evidence MEASURED once sampleCount reaches minimumSamples, and NOT_EVALUABLE below
     * it. With a minimum of 30, 29 samples are not evaluable and 30 are. A minimum below 1 throws.
     */
    public static BenchmarkEvidence fromSamples(BenchmarkMode mode,
                                               int sampleCount,
                                               int minimumSamples) {
        Objects.requireNonNull(mode, "mode");
        if (minimumSamples < 1) {
            throw new IllegalArgumentException("minimumSamples must be positive");
        }
        return sampleCount >= minimumSamples
                ? new BenchmarkEvidence(mode, sampleCount, "MEASURED", "sufficient runtime samples")
                : new BenchmarkEvidence(
                        mode,
                        sampleCount,
                        "NOT_EVALUABLE",
                        "INSUFFICIENT_SAMPLE"
                );
    }
}
