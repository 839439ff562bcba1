/*
 * Keeps the latest tick durations in a fixed array used as a ring buffer, with a running total for
 * the mean. Percentiles are computed by sorting a copy only when a snapshot is requested and none
 * is cached.
 */
package com.callarel.server;

import java.util.Arrays;

/** Fixed-memory tick duration metrics over a rolling window of samples. */
public final class ServerTickMetrics {
    public static final double TICK_BUDGET_MILLIS = 50.0d;

    private final double[] samples;

    private int size;
    private int nextIndex;
    /**
     * Running sum of the samples in the window; the overwritten sample is subtracted before a new
     * one is added.
     */
    private double totalMillis;
    /**
     * Counts every tick over the 50 ms budget since construction; unlike the window, it is never
     * reduced.
     */
    private long tickOverruns;
    private ServerTickSnapshot cachedSnapshot;

    public ServerTickMetrics(int capacity) {
        if (capacity < 2) throw new IllegalArgumentException("capacity must be at least 2");
        this.samples = new double[capacity];
    }

    public synchronized boolean recordTickNanos(long tickNanos) {
        if (tickNanos <= 0L) return false;
        return recordTickMillis(tickNanos / 1_000_000.0d);
    }

    public synchronized boolean recordTickMillis(double tickMillis) {
        // Zero, negative and non-finite durations are rejected with false and change nothing.
        if (!Double.isFinite(tickMillis) || tickMillis <= 0.0d) return false;
        if (size == samples.length) totalMillis -= samples[nextIndex]; else size++;
        samples[nextIndex] = tickMillis;
        nextIndex = (nextIndex + 1) % samples.length;
        totalMillis += tickMillis;
        cachedSnapshot = null;
        if (tickMillis > TICK_BUDGET_MILLIS) tickOverruns++;
        return true;
    }

    public synchronized ServerTickSnapshot snapshot() {
        if (cachedSnapshot != null) return cachedSnapshot;
        if (size == 0) {
            cachedSnapshot = ServerTickSnapshot.unavailable();
            return cachedSnapshot;
        }
        double[] ordered = new double[size];
        int firstIndex = size == samples.length ? nextIndex : 0;
        for (int i = 0; i < size; i++) ordered[i] = samples[(firstIndex + i) % samples.length];
        Arrays.sort(ordered);
        // The last value is the mean over the budget; for example, a 25 ms mean gives 0.5.
        cachedSnapshot = new ServerTickSnapshot(
            size,
            totalMillis / size,
            percentile(ordered, 0.50d),
            percentile(ordered, 0.95d),
            percentile(ordered, 0.99d),
            ordered[ordered.length - 1],
            tickOverruns,
            (totalMillis / size) / TICK_BUDGET_MILLIS);
        return cachedSnapshot;
    }

    /**
     * Nearest-rank percentile: with 10 samples, p50 gives index ceil(5.0)-1 = 4, and p95 gives
     * ceil(9.5)-1 = 9, the largest.
     */
    private static double percentile(double[] sorted, double percentile) {
        int index = (int) Math.ceil(percentile * sorted.length) - 1;
        return sorted[Math.max(0, Math.min(index, sorted.length - 1))];
    }
}
