/*
 * Accepted durations go into a circular array while a running sum is kept in step, and each
 * accepted sample clears the cache. snapshot() copies the window oldest-first into a reused
 * scratch array, sorts it and reads nearest-rank percentiles, leaving the ring's order untouched.
 */
package com.callarel.performance;

import java.util.Arrays;

/**
 * Thread-safe rolling window of frame times with a cached percentile snapshot
 * that is rebuilt only after new samples arrive.
 */
public final class FrameTimeEngine {
    /**
     * Circular buffer; once it is full, nextIndex points at the oldest sample, which the next
     * write overwrites.
     */
    private final double[] samples;
    private double[] orderedScratch;
    private int size;
    private int nextIndex;
    private double totalMillis;
    private double latestMillis = Double.NaN;
    private FrameTimeSnapshot cachedSnapshot;

    public FrameTimeEngine(int capacity) {
        if (capacity < 2) {
            throw new IllegalArgumentException("capacity must be at least 2");
        }
        this.samples = new double[capacity];
        this.orderedScratch = new double[capacity];
    }

    /** @return {@code true} when the observation is finite, positive, and accepted. */
    public synchronized boolean recordFrameTimeNanos(long frameTimeNanos) {
        if (frameTimeNanos <= 0L) {
            return false;
        }
        // Converts to fractional milliseconds, e.g. 16,666,667 ns becomes about 16.667 ms.
        return recordFrameTimeMillis(frameTimeNanos / 1_000_000.0);
    }

    /** Rejects non-finite, zero, and negative frame durations. */
    public synchronized boolean recordFrameTimeMillis(double frameTimeMillis) {
        if (!Double.isFinite(frameTimeMillis) || frameTimeMillis <= 0.0) {
            return false;
        }
        if (size == samples.length) {
            // Subtracts the sample about to be overwritten so totalMillis stays the sum of exactly
            // the retained window.
            totalMillis -= samples[nextIndex];
        } else {
            size++;
        }
        samples[nextIndex] = frameTimeMillis;
        nextIndex = (nextIndex + 1) % samples.length;
        totalMillis += frameTimeMillis;
        latestMillis = frameTimeMillis;
        cachedSnapshot = null;
        return true;
    }

    public synchronized FrameTimeSnapshot snapshot() {
        if (cachedSnapshot != null) {
            return cachedSnapshot;
        }
        if (size == 0) {
            cachedSnapshot = FrameTimeSnapshot.unavailable();
            return cachedSnapshot;
        }
        // When full, the oldest sample sits at nextIndex; before that, samples fill from slot 0,
        // so the oldest is at 0.
        int firstIndex = size == samples.length ? nextIndex : 0;
        for (int i = 0; i < size; i++) {
            orderedScratch[i] = samples[(firstIndex + i) % samples.length];
        }
        Arrays.sort(orderedScratch, 0, size);
        cachedSnapshot = new FrameTimeSnapshot(
                size,
                latestMillis,
                totalMillis / size,
                percentile(orderedScratch, size, 0.50),
                percentile(orderedScratch, size, 0.95),
                percentile(orderedScratch, size, 0.99),
                percentile(orderedScratch, size, 0.999)
        );
        return cachedSnapshot;
    }

    private static double percentile(double[] sorted, int length, double percentile) {
        // Nearest rank: with 10 samples, p50 gives ceil(5.0) - 1 = 4 and p95 gives ceil(9.5) - 1 =
        // 9, the largest; the clamp keeps the index within 0..length-1.
        int index = (int) Math.ceil(percentile * length) - 1;
        return sorted[Math.max(0, Math.min(index, length - 1))];
    }
}
