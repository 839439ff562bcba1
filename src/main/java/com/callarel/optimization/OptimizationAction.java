package com.callarel.optimization;

/**
 * Contract used by AdaptiveController: canApply, measure, apply, measure again, then rollback if
 * the result is not kept or an exception occurs.
 */
public interface OptimizationAction {
    String id();

    String subsystem();

    boolean canApply(OptimizationContext context);

    void apply(OptimizationContext context);

    OptimizationMeasurement measure(OptimizationContext context);

    boolean isImprovement(
            OptimizationMeasurement before,
            OptimizationMeasurement after
    );

    /**
     * Must restore the state apply changed; called after a runtime failure too, possibly before
     * apply ran.
     */
    void rollback(OptimizationContext context);
}
