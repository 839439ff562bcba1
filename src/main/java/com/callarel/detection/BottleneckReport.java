/*
 * Holds one snapshot of attributed times and counts, plus the chosen primary bottleneck.
 */
package com.callarel.detection;

import java.util.Map;

public record BottleneckReport(
        long totalFrames,
        long totalAttributedMillis,
        long unclassifiedMillis,
        Map<BottleneckCategory, Long> categoryMillis,
        Map<BottleneckCategory, Long> categoryCount,
        BottleneckCategory primaryBottleneck,
        long primaryBottleneckMillis
) {
    /**
     * Unclassified time is left out of the base, so 12 of 17 attributed ms gives about 70.6; zero
     * time gives 0 rather than dividing by zero.
     */
    public double primaryBottleneckPercent() {
        if (totalAttributedMillis <= 0L) {
            return 0.0D;
        }
        return (double) primaryBottleneckMillis / totalAttributedMillis * 100.0D;
    }
}
