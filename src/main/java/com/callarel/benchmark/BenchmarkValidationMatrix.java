/*
 * Tracks a run's status against the warmup and measurement counts in its spec's conditions.
 * Samples marked as warmup count only during WARMUP, and other samples count only during
 * MEASUREMENT; everything else is ignored.
 */
package com.callarel.benchmark;

import java.util.Objects;

/** Tracks warmup and measurement progress for a benchmark run spec. */
public final class BenchmarkValidationMatrix {
    private final BenchmarkRunSpec spec;
    private BenchmarkValidationStatus status=BenchmarkValidationStatus.NOT_STARTED;
    private int warmupSamples;
    private int recordedSamples;

    public BenchmarkValidationMatrix(BenchmarkRunSpec spec){this.spec=Objects.requireNonNull(spec,"spec");}
    /**
     * A spec with zero warmup samples starts directly in MEASUREMENT.
     */
    public synchronized void start(){ if(status!=BenchmarkValidationStatus.NOT_STARTED) throw new IllegalStateException("benchmark already started"); status=spec.conditions().warmupSamples()==0?BenchmarkValidationStatus.MEASUREMENT:BenchmarkValidationStatus.WARMUP; }
    /**
     * With 2 warmup and 3 measurement samples, two warmup calls switch to MEASUREMENT, a
     * non-warmup sample during WARMUP is dropped, and three non-warmup samples reach COMPLETED.
     */
    public synchronized void recordSample(boolean warmup){ if(status==BenchmarkValidationStatus.WARMUP&&warmup){warmupSamples++; if(warmupSamples>=spec.conditions().warmupSamples())status=BenchmarkValidationStatus.MEASUREMENT;return;} if(status==BenchmarkValidationStatus.MEASUREMENT&&!warmup){recordedSamples++; if(recordedSamples>=spec.conditions().measurementSamples())status=BenchmarkValidationStatus.COMPLETED;} }
    /**
     * COMPLETED and NOT_STARTED are left unchanged.
     */
    public synchronized void cancel(){ if(status==BenchmarkValidationStatus.WARMUP||status==BenchmarkValidationStatus.MEASUREMENT)status=BenchmarkValidationStatus.CANCELLED; }
    public BenchmarkRunSpec spec(){return spec;} public synchronized BenchmarkValidationStatus status(){return status;} public synchronized int recordedSamples(){return recordedSamples;}
}
