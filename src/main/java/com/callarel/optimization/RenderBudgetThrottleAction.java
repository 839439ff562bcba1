package com.callarel.optimization;

import com.callarel.render.AdaptiveRenderScheduler;

/**
 * Uses an adaptive render scheduler whose throttle level is reported as work units.
 */
public final class RenderBudgetThrottleAction implements OptimizationAction {
    private final AdaptiveRenderScheduler scheduler;
    private AdaptiveState previous = AdaptiveState.SAFE;

    public RenderBudgetThrottleAction() {
        // The scheduler is built with 240 and 16,000,000; the latter matches 16 ms in nanoseconds.
        this.scheduler = new AdaptiveRenderScheduler(240, 16_000_000L);
    }

    @Override
    public String id() {
        return "render-budget-throttle";
    }

    @Override
    public String subsystem() {
        return "render";
    }

    @Override
    public boolean canApply(OptimizationContext context) {
        return context.state() != AdaptiveState.NORMAL;
    }

    @Override
    public void apply(OptimizationContext context) {
        // apply only records the state and never changes the scheduler.
        previous = context.state();
    }

    @Override
    public OptimizationMeasurement measure(OptimizationContext context) {
        return new OptimizationMeasurement(
                Double.NaN,
                Double.NaN,
                Double.NaN,
                context.lastFrameMillis(),
                context.lastFrameMillis(),
                context.lastMspt(),
                scheduler.currentThrottleLevel(),
                0
        );
    }

    @Override
    public boolean isImprovement(
            OptimizationMeasurement before,
            OptimizationMeasurement after
    ) {
        // Kept only if the scheduler already shows a throttle level above zero; otherwise the
        // controller resets it.
        return scheduler.currentThrottleLevel() > 0;
    }

    @Override
    public void rollback(OptimizationContext context) {
        scheduler.reset();
    }

    public AdaptiveRenderScheduler scheduler() {
        return scheduler;
    }
}
