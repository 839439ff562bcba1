/*
 * Holds immutable per-category and overall totals of operations and milliseconds.
 */
package com.callarel.server;

import java.util.Map;

/** Immutable per-category attribution snapshot. */
public record WorkloadAttribution(Map<WorkloadCategory, Long> operations, Map<WorkloadCategory, Double> millis,
                                  long totalOperations, double totalMillis) {
    public WorkloadAttribution {
        // Copying detaches the maps from the caller, and Map.copyOf also rejects null keys or
        // values.
        operations = Map.copyOf(operations);
        millis = Map.copyOf(millis);
        if (totalOperations < 0 || !Double.isFinite(totalMillis) || totalMillis < 0)
            throw new IllegalArgumentException("invalid attribution");
    }
}
