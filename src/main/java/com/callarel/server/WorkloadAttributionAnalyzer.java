/*
 * Folds a list of samples into one WorkloadAttribution, with sums per category and overall.
 */
package com.callarel.server;

import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/** Sums workload samples per category and in total. */
public final class WorkloadAttributionAnalyzer {
    /**
     * An empty list yields empty maps and zero totals.
     */
    public WorkloadAttribution analyze(List<WorkloadSample> samples) {
        Objects.requireNonNull(samples, "samples");
        Map<WorkloadCategory, Long> operations = new EnumMap<>(WorkloadCategory.class);
        Map<WorkloadCategory, Double> millis = new EnumMap<>(WorkloadCategory.class);
        long totalOperations = 0;
        double totalMillis = 0;
        for (WorkloadSample sample : samples) {
            // Operation counts are summed with addExact, so a total past Long.MAX_VALUE throws
            // ArithmeticException instead of wrapping. Milliseconds are summed as plain doubles.
            operations.merge(sample.category(), sample.operations(), Math::addExact);
            millis.merge(sample.category(), sample.millis(), Double::sum);
            totalOperations = Math.addExact(totalOperations, sample.operations());
            totalMillis += sample.millis();
        }
        return new WorkloadAttribution(operations, millis, totalOperations, totalMillis);
    }
}
