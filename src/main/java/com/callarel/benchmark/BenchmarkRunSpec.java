/*
 * Identifies one benchmark run and its timing. The ids must be non-null and non-blank, conditions
 * and profile must be non-null, and both the measurement duration and the sample interval must be
 * strictly positive milliseconds.
 */
package com.callarel.benchmark;

import java.util.Objects;

public record BenchmarkRunSpec(String benchmarkId, String environmentId, String runId, BenchmarkConditions conditions, long measurementDurationMillis, long sampleIntervalMillis, BenchmarkProfile profile) {
    public BenchmarkRunSpec { Objects.requireNonNull(benchmarkId,"benchmarkId"); Objects.requireNonNull(environmentId,"environmentId"); Objects.requireNonNull(runId,"runId"); Objects.requireNonNull(conditions,"conditions"); Objects.requireNonNull(profile,"profile"); if(benchmarkId.isBlank() || environmentId.isBlank() || runId.isBlank()) throw new IllegalArgumentException("ids must not be blank"); if(measurementDurationMillis<=0 || sampleIntervalMillis<=0) throw new IllegalArgumentException("durations must be positive"); }
}
