/*
 * Each frame occupies one slot across parallel arrays that share a write index, so a single index
 * reads a whole record. Once the arrays are full, the oldest slot is overwritten. toJson walks the
 * slots oldest-first and passes the frame durations to FrameStatistics.compute for the summary. It
 * then writes every record plus that summary as one JSON object, with non-finite statistics
 * written as null.
 */
package com.callarel.performance.forensics;

import com.callarel.benchmark.FrameStatistics;

import java.util.Locale;
import java.util.Objects;

/** Fixed-size, synchronized ring buffer of per-frame timings with JSON export. */
public final class PerformanceForensicsEngine {
    private final long[] timestampsNanos;
    private final long[] frameNanos;
    private final long[] renderNanos;
    private final long[] gameNanos;
    private final long[] presentNanos;
    /**
     * Holds the enum ordinal as a byte, which toJson decodes through StallClassification.values();
     * this needs each ordinal to stay at or below 127, and 17 constants exist now.
     */
    private final byte[] classifications;
    private int size;
    private int nextIndex;

    public PerformanceForensicsEngine(int capacity) {
        if (capacity < 2) {
            throw new IllegalArgumentException("capacity must be at least 2");
        }
        timestampsNanos = new long[capacity];
        frameNanos = new long[capacity];
        renderNanos = new long[capacity];
        gameNanos = new long[capacity];
        presentNanos = new long[capacity];
        classifications = new byte[capacity];
    }

    public synchronized boolean recordFrame(long timestamp, long frame, long render, long game,
                                            long present, StallClassification classification) {
        // Invalid frames are rejected before any slot is touched, whereas component times are
        // clamped, so a negative render time is stored as 0.
        if (timestamp < 0L || frame <= 0L) {
            return false;
        }
        int index = nextIndex;
        timestampsNanos[index] = timestamp;
        frameNanos[index] = frame;
        renderNanos[index] = Math.max(0L, render);
        gameNanos[index] = Math.max(0L, game);
        presentNanos[index] = Math.max(0L, present);
        classifications[index] = (byte) Objects.requireNonNull(classification, "classification").ordinal();
        // Wraps the write index: with capacity 4 it runs 0, 1, 2, 3, 0, and size stops growing at
        // 4.
        nextIndex = (nextIndex + 1) % frameNanos.length;
        if (size < frameNanos.length) {
            size++;
        }
        return true;
    }

    public synchronized int sampleCount() {
        return size;
    }

    public synchronized String toJson() {
        // Frames are copied oldest-first so FrameStatistics sees them in recording order.
        long[] orderedFrames = new long[size];
        for (int i = 0; i < size; i++) {
            orderedFrames[i] = frameNanos[orderedIndex(i)];
        }
        FrameStatistics.Result stats = FrameStatistics.compute(orderedFrames, size);
        // Presizes at 32 characters per frame with a 512 floor; longer output still grows the
        // builder.
        StringBuilder out = new StringBuilder(Math.max(512, size * 32));
        out.append("{\"samples\":").append(size).append(",\"frames\":[");
        for (int i = 0; i < size; i++) {
            if (i > 0) {
                out.append(',');
            }
            int index = orderedIndex(i);
            out.append("{\"timestampNanos\":").append(timestampsNanos[index])
                    .append(",\"frameNanos\":").append(frameNanos[index])
                    .append(",\"renderNanos\":").append(renderNanos[index])
                    .append(",\"gameNanos\":").append(gameNanos[index])
                    .append(",\"presentNanos\":").append(presentNanos[index])
                    .append(",\"classification\":\"").append(StallClassification.values()[classifications[index]].name())
                    .append("\"}");
        }
        return out.append("],\"summary\":").append(summaryJson(stats)).append('}').toString();
    }

    private int orderedIndex(int offset) {
        // Maps a logical offset (0 = oldest) to a slot. When full with capacity 4 and nextIndex 1,
        // offset 0 is slot 1 and offset 3 is slot 0. When not full, slots 0..size-1 are already in
        // order.
        return size == frameNanos.length ? (nextIndex + offset) % frameNanos.length : offset;
    }

    private static String summaryJson(FrameStatistics.Result stats) {
        return "{\"fpsAverage\":" + number(stats.fpsAverage()) + ",\"fpsMedian\":"
                + number(stats.fpsMedian()) + ",\"onePercentLow\":" + number(stats.onePercentLow())
                + ",\"zeroPointOnePercentLow\":" + number(stats.zeroPointOnePercentLow())
                + ",\"p95Ms\":" + number(stats.p95Ms()) + ",\"p99Ms\":" + number(stats.p99Ms())
                + ",\"maxMs\":" + number(stats.maxMs())
                + ",\"framesOver16ms\":" + stats.framesOver16ms()
                + ",\"framesOver33ms\":" + stats.framesOver33ms()
                + ",\"framesOver50ms\":" + stats.framesOver50ms()
                + ",\"framesOver100ms\":" + stats.framesOver100ms() + "}";
    }

    private static String number(double value) {
        // Locale.ROOT keeps a dot as the decimal separator, so 59.9 becomes 59.9000; NaN and
        // infinities become null because JSON has no literal for them.
        return Double.isFinite(value) ? String.format(Locale.ROOT, "%.4f", value) : "null";
    }
}
