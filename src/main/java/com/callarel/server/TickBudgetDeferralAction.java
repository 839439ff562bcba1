/*
 * Exposes forced deferral as a reversible optimization action. apply() switches deferral on and
 * rollback() switches it off. measure() reports the last MSPT with the analyzer's allowed and
 * deferred counters and leaves the other figures NaN.
 */
package com.callarel.server;

import com.callarel.optimization.AdaptiveState;
import com.callarel.optimization.OptimizationAction;
import com.callarel.optimization.OptimizationContext;
import com.callarel.optimization.OptimizationMeasurement;

/** Forces deferral of optional work while the server is under tick pressure. */
public final class TickBudgetDeferralAction implements OptimizationAction {
    private final TickBudgetAnalyzer analyzer;
    private long previousDeferred;

    public TickBudgetDeferralAction() { this(TickBudgetRuntime.analyzer()); }
    TickBudgetDeferralAction(TickBudgetAnalyzer analyzer) { this.analyzer = analyzer; }

    @Override public String id() { return "tick-budget-deferral"; }
    @Override public String subsystem() { return "server"; }
    @Override public boolean canApply(OptimizationContext context) {
        // The action is eligible at 45 ms or more, just under the default 50 ms budget, or in the
        // AGGRESSIVE or EMERGENCY state.
        return context.lastMspt() >= 45D || context.state() == AdaptiveState.AGGRESSIVE || context.state() == AdaptiveState.EMERGENCY;
    }
    /**
     * The deferred count at apply time is stored as the reference for isImprovement().
     */
    @Override public void apply(OptimizationContext context) { previousDeferred = analyzer.deferredOptional(); analyzer.setForceDefer(true); }
    @Override public OptimizationMeasurement measure(OptimizationContext context) {
        return new OptimizationMeasurement(Double.NaN, Double.NaN, Double.NaN, Double.NaN, Double.NaN,
                context.lastMspt(), analyzer.allowedOptional(), analyzer.deferredOptional());
    }
    @Override public boolean isImprovement(OptimizationMeasurement before, OptimizationMeasurement after) {
        // Ignores both measurements and returns true while deferral is forced or while the
        // deferred count is at least the stored value.
        return analyzer.forceDefer() || analyzer.deferredOptional() >= previousDeferred;
    }
    @Override public void rollback(OptimizationContext context) { analyzer.setForceDefer(false); }
}
