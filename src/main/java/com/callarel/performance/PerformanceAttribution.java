/*
 * classify rejects short or invalid input, and reports UNKNOWN without usable GPU time. Otherwise
 * it compares GPU time with the average frame time to choose a bound. Confidence depends only on
 * sample count, and the long count is clamped to int range when stored.
 */
package com.callarel.performance;

/** CPU/GPU bottleneck estimate; without GPU timing the attribution is UNKNOWN. */
public record PerformanceAttribution(
        BottleneckAttribution attribution,
        PerformanceConfidence confidence,
        int sampleCount,
        boolean gpuTimingAvailable
) {
    public static PerformanceAttribution insufficient() {
        return new PerformanceAttribution(BottleneckAttribution.INSUFFICIENT_DATA,
                PerformanceConfidence.LOW, 0, false);
    }

    public static PerformanceAttribution classify(long sampleCount, double averageFrameMillis,
                                                  double gpuMillis, boolean gpuAvailable) {
        if (sampleCount < 2L || !Double.isFinite(averageFrameMillis) || averageFrameMillis <= 0.0) {
            return insufficient();
        }
        if (!gpuAvailable || !Double.isFinite(gpuMillis) || gpuMillis <= 0.0) {
            return new PerformanceAttribution(BottleneckAttribution.UNKNOWN, confidence(sampleCount),
                    (int) Math.min(Integer.MAX_VALUE, sampleCount), false);
        }
        // With a 20 ms average, 17 ms of GPU time exceeds 16 ms and gives GPU_BOUND. With 10 ms,
        // the 10 ms CPU remainder exceeds 4 ms and gives CPU_BOUND.
        BottleneckAttribution result = gpuMillis > averageFrameMillis * 0.80
                ? BottleneckAttribution.GPU_BOUND
                : averageFrameMillis - gpuMillis > averageFrameMillis * 0.20
                ? BottleneckAttribution.CPU_BOUND
                : BottleneckAttribution.MIXED;
        return new PerformanceAttribution(result, confidence(sampleCount),
                (int) Math.min(Integer.MAX_VALUE, sampleCount), true);
    }

    private static PerformanceConfidence confidence(long samples) {
        // 120 or more samples is HIGH, 30 to 119 is MEDIUM, and anything fewer is LOW; e.g. 45
        // gives MEDIUM.
        return samples >= 120L ? PerformanceConfidence.HIGH
                : samples >= 30L ? PerformanceConfidence.MEDIUM : PerformanceConfidence.LOW;
    }
}
