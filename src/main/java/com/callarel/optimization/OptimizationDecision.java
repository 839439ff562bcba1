package com.callarel.optimization;

/**
 * Outcome of one evaluate call; rolledBack is true for rollbacks and failures alike.
 */
public record OptimizationDecision(
        String id,
        String subsystem,
        String reason,
        OptimizationMeasurement before,
        OptimizationMeasurement after,
        AdaptiveState state,
        boolean rolledBack
) {
}
