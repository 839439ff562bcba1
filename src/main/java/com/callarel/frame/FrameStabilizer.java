/*
 * Keeps the latest frame durations in a fixed ring buffer and summarizes them on demand.
 * recordFrame overwrites the oldest slot once the buffer is full and updates a running total, a
 * smoothed time and stall counters. snapshot sorts a copy of the live entries to read percentiles.
 * Every mutable field is read and written under the instance lock.
 */
package com.callarel.frame;

import java.util.Arrays;

public final class FrameStabilizer {
    private final int windowSize;
    private final double[] frameTimes;
    private final double[] sortedScratch;
    private int size;
    private int nextIndex;
    private double totalMillis;
    private double latestMillis;
    private long stallCount;
    private long severeStallCount;
    private long maxStallMillis;
    private double smoothedFrameMillis;

    public FrameStabilizer(int windowSize) {
        if (windowSize < 16) {
            throw new IllegalArgumentException("window too small");
        }

        this.windowSize = windowSize;
        this.frameTimes = new double[windowSize];
        this.sortedScratch = new double[windowSize];
    }

    public synchronized void recordFrame(double frameTimeMillis) {
        if (!Double.isFinite(frameTimeMillis) || frameTimeMillis <= 0.0) {
            return;
        }

        // Once the buffer is full, the value about to be overwritten leaves the running total, so
        // totalMillis sums exactly the live entries.
        if (size == windowSize) {
            totalMillis -= frameTimes[nextIndex];
        } else {
            size++;
        }

        frameTimes[nextIndex] = frameTimeMillis;
        nextIndex = (nextIndex + 1) % windowSize;
        totalMillis += frameTimeMillis;
        latestMillis = frameTimeMillis;

        // The first frame after construction or reset seeds the average, so the blend leaves it
        // equal to that frame rather than near zero.
        if (smoothedFrameMillis <= 0.0) {
            smoothedFrameMillis = frameTimeMillis;
        }
        // With weight 0.15, a smoothed value of 16 and a 32 ms frame give 13.6 + 4.8 = 18.4.
        smoothedFrameMillis = (smoothedFrameMillis * 0.85) + (frameTimeMillis * 0.15);

        // Stalls are counted over every frame since reset, not just the window: over 50 ms is a
        // stall, and over 100 ms is also severe. A 75.9 ms frame is stored as a max of 75.
        if (frameTimeMillis > 50.0) {
            stallCount++;
            if (frameTimeMillis > 100.0) {
                severeStallCount++;
            }
            if (frameTimeMillis > maxStallMillis) {
                maxStallMillis = (long) frameTimeMillis;
            }
        }
    }

    public synchronized FrameStabilitySnapshot snapshot() {
        if (size == 0) {
            return FrameStabilitySnapshot.unavailable();
        }

        // When the buffer is full, the oldest entry sits at nextIndex.
        int firstIndex = size == windowSize ? nextIndex : 0;
        for (int i = 0; i < size; i++) {
            sortedScratch[i] = frameTimes[(firstIndex + i) % windowSize];
        }

        Arrays.sort(sortedScratch, 0, size);
        return new FrameStabilitySnapshot(
            size,
            totalMillis / size,
            smoothedFrameMillis,
            percentile(sortedScratch, size, 0.50),
            percentile(sortedScratch, size, 0.95),
            percentile(sortedScratch, size, 0.99),
            percentile(sortedScratch, size, 0.999),
            sortedScratch[size - 1],
            stallCount,
            severeStallCount,
            maxStallMillis
        );
    }

    private static double percentile(double[] sorted, int length, double percentile) {
        // Nearest rank: with 16 samples, 0.50 gives index ceil(8)-1 = 7, and 0.999 gives
        // ceil(15.984)-1 = 15, the maximum.
        int rank = (int) Math.ceil(percentile * length) - 1;
        return sorted[Math.max(0, Math.min(rank, length - 1))];
    }

    public synchronized void reset() {
        this.size = 0;
        this.nextIndex = 0;
        this.totalMillis = 0.0;
        this.latestMillis = Double.NaN;
        this.smoothedFrameMillis = 0.0;
        this.stallCount = 0;
        this.severeStallCount = 0;
        this.maxStallMillis = 0;
    }

    public int windowSize() {
        return windowSize;
    }

    public synchronized long stallCount() {
        return stallCount;
    }

    public synchronized long severeStallCount() {
        return severeStallCount;
    }

    public synchronized double smoothedFrameMillis() {
        return smoothedFrameMillis;
    }

    public synchronized double latestMillis() {
        return latestMillis;
    }
}
