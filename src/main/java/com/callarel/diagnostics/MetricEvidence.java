package com.callarel.diagnostics;

import java.time.Instant;
import java.util.Objects;

/**
 * Evidence for one metric, with its status, its source, how many samples it rests on and the
 * window it covers.
 */
public record MetricEvidence(
        MetricStatus status,
        MetricSource source,
        long sampleCount,
        MeasurementWindow window,
        String reason
) {

    /**
     * @param reason report text; must not be null
     */
    public MetricEvidence {
        Objects.requireNonNull(status, "status");
        Objects.requireNonNull(source, "source");
        Objects.requireNonNull(window, "window");
        Objects.requireNonNull(reason, "reason");
        // A zero sample count is allowed and is what the notMeasured factories use.
        if (sampleCount < 0) {
            throw new IllegalArgumentException("sampleCount must not be negative");
        }
    }

    /**
     * Constructor taking the source as a {@link MetricSource} constant name; unknown or null names
     * map to {@link MetricSource#NOT_AVAILABLE} and the window is empty at the epoch.
     */
    public MetricEvidence(MetricStatus status, String source, long sampleCount, String reason) {
        // An epoch-to-epoch window marks evidence that has no real measurement window.
        this(status, parseSource(source), sampleCount, new MeasurementWindow(Instant.EPOCH, Instant.EPOCH), reason);
    }

    public static MetricEvidence notMeasured(String source, String reason) {
        return new MetricEvidence(MetricStatus.NOT_MEASURED, source, 0, reason);
    }

    public static MetricEvidence notMeasured(MetricSource source, MeasurementWindow window, String reason) {
        return new MetricEvidence(MetricStatus.NOT_MEASURED, source, 0, window, reason);
    }

    /**
     * valueOf is case-sensitive and throws on null or unknown names; both map to NOT_AVAILABLE, so
     * a typo in a source name is silently downgraded.
     */
    private static MetricSource parseSource(String value) {
        try {
            return MetricSource.valueOf(value);
        } catch (RuntimeException unknownSource) {
            return MetricSource.NOT_AVAILABLE;
        }
    }
}
