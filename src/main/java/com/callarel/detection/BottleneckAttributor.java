/*
 * Accumulates frame time per bottleneck category and turns it into a report. record adds a
 * positive duration to one category's time and count, while recordUnclassified adds to a separate
 * bucket that counts the frame but not attributed time. snapshot copies the totals and picks the
 * category with the most time as primary. Every method locks the instance, so a snapshot never
 * sees a half-applied record.
 */
package com.callarel.detection;

import java.util.EnumMap;
import java.util.Map;
import java.util.Objects;

public final class BottleneckAttributor {

    /**
     * Both maps get an entry for every category at construction and again on reset, so the totals
     * and copies always cover all categories.
     */
    private final EnumMap<BottleneckCategory, Long> categoryMillis = new EnumMap<>(BottleneckCategory.class);
    private final EnumMap<BottleneckCategory, Long> categoryCount = new EnumMap<>(BottleneckCategory.class);
    private long totalAttributedMillis;
    private long totalFrames;
    private long unclassifiedMillis;

    public BottleneckAttributor() {
        for (BottleneckCategory category : BottleneckCategory.values()) {
            categoryMillis.put(category, 0L);
            categoryCount.put(category, 0L);
        }
    }

    public synchronized void record(BottleneckCategory category, long durationMillis) {
        Objects.requireNonNull(category, "category");
        // Zero or negative durations are dropped and do not count as a frame.
        if (durationMillis <= 0L) {
            return;
        }
        categoryMillis.merge(category, durationMillis, Long::sum);
        categoryCount.merge(category, 1L, Long::sum);
        totalAttributedMillis += durationMillis;
        totalFrames += 1L;
    }

    public synchronized void recordUnclassified(long durationMillis) {
        if (durationMillis <= 0L) {
            return;
        }
        unclassifiedMillis += durationMillis;
        totalFrames += 1L;
    }

    public synchronized BottleneckReport snapshot() {
        Map<BottleneckCategory, Long> millisSnapshot = Map.copyOf(categoryMillis);
        Map<BottleneckCategory, Long> countSnapshot = Map.copyOf(categoryCount);
        BottleneckCategory primary = BottleneckCategory.UNKNOWN;
        // Starting below zero means some category is always chosen, even when every total is zero;
        // strict > keeps the first entry met on a tie.
        long primaryMillis = -1L;
        for (Map.Entry<BottleneckCategory, Long> entry : millisSnapshot.entrySet()) {
            if (entry.getValue() > primaryMillis) {
                primaryMillis = entry.getValue();
                primary = entry.getKey();
            }
        }
        // Example: record(GPU_BOUND, 12), record(CPU_BOUND, 5) and recordUnclassified(3) give 3
        // frames, 17 attributed ms, 3 unclassified ms and primary GPU_BOUND with 12.
        return new BottleneckReport(
                totalFrames,
                totalAttributedMillis,
                unclassifiedMillis,
                millisSnapshot,
                countSnapshot,
                primary,
                primaryMillis
        );
    }

    public synchronized void reset() {
        for (BottleneckCategory category : BottleneckCategory.values()) {
            categoryMillis.put(category, 0L);
            categoryCount.put(category, 0L);
        }
        totalAttributedMillis = 0L;
        totalFrames = 0L;
        unclassifiedMillis = 0L;
    }

    public synchronized long totalFrames() {
        return totalFrames;
    }

    public synchronized long totalAttributedMillis() {
        return totalAttributedMillis;
    }
}
