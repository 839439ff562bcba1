/*
 * Counts frames through IDLE, WARMUP, MEASUREMENT and COMPLETED: warmup frames are discarded, then
 * a fixed number of accepted frames go into a frame-time engine sized to that number. start must
 * come first, since frames in IDLE return false, and cancel ends an active session.
 */
package com.callarel.benchmark;

import com.callarel.performance.FrameTimeEngine;
import com.callarel.performance.FrameTimeSnapshot;

public final class BenchmarkSession {
    private final int warmupSamples;
    private final int measurementSamples;
    private final FrameTimeEngine frameTimes;
    private BenchmarkPhase phase = BenchmarkPhase.IDLE;
    private int discardedWarmupSamples;
    private int measurementCount;

    public BenchmarkSession(int warmupSamples, int measurementSamples) {
        // At least two measured frames are required; a warmup of 0 is allowed.
        if (warmupSamples < 0 || measurementSamples < 2)
            throw new IllegalArgumentException("invalid benchmark sample limits");
        this.warmupSamples = warmupSamples;
        this.measurementSamples = measurementSamples;
        this.frameTimes = new FrameTimeEngine(measurementSamples);
    }

    public synchronized void start() {
        if (phase != BenchmarkPhase.IDLE)
            throw new IllegalStateException("benchmark already started");
        // With no warmup, the session goes straight to measuring.
        phase = (warmupSamples == 0) ? BenchmarkPhase.MEASUREMENT : BenchmarkPhase.WARMUP;
    }

    public synchronized boolean recordFrameTimeNanos(long frameTimeNanos) {
        if (phase == BenchmarkPhase.WARMUP) {
            // The frame that completes warmup is itself discarded: with warmupSamples 3, frames
            // 1–3 are dropped and frame 4 is the first measured.
            discardedWarmupSamples++;
            if (discardedWarmupSamples >= warmupSamples)
                phase = BenchmarkPhase.MEASUREMENT;
            return false;
        }
        if (phase != BenchmarkPhase.MEASUREMENT || measurementCount >= measurementSamples)
            return false;
        // A frame the engine rejects does not count toward the limit.
        if (!frameTimes.recordFrameTimeNanos(frameTimeNanos))
            return false;
        measurementCount++;
        // Hitting the limit exactly switches to COMPLETED, and every later frame returns false.
        if (measurementCount == measurementSamples)
            phase = BenchmarkPhase.COMPLETED;
        return true;
    }

    public synchronized void cancel() {
        // Completed and idle sessions keep their phase.
        if (phase == BenchmarkPhase.WARMUP || phase == BenchmarkPhase.MEASUREMENT)
            phase = BenchmarkPhase.CANCELLED;
    }

    public synchronized BenchmarkPhase phase() {
        return phase;
    }

    /**
     * Can be called in any phase and reflects whatever has been recorded so far.
     */
    public synchronized FrameTimeSnapshot result() {
        return frameTimes.snapshot();
    }
}
