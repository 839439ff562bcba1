/*
 * Adapts the shared Create engine's update cadence as an optimization action, usable only when
 * Create is present, gameplay is not critical and the adaptive state is not NORMAL. apply saves
 * the engine's current state and pushes the context's state, and rollback restores the saved one,
 * so rollback undoes only the most recent apply.
 */
package com.callarel.create;

import com.callarel.optimization.AdaptiveState;
import com.callarel.optimization.OptimizationAction;
import com.callarel.optimization.OptimizationContext;
import com.callarel.optimization.OptimizationMeasurement;

public final class CreateCadenceAction implements OptimizationAction {
    private final CreatePerformanceEngine engine;
    /**
     * Starts as SAFE, so a rollback before any apply sets the engine to SAFE.
     */
    private AdaptiveState previous = AdaptiveState.SAFE;

    public CreateCadenceAction() {
        this(CreateRuntime.engine());
    }

    CreateCadenceAction(CreatePerformanceEngine engine) {
        this.engine = engine;
    }

    @Override
    public String id() {
        return "create-visual-cadence";
    }

    @Override
    public String subsystem() {
        return "create";
    }

    @Override
    public boolean canApply(OptimizationContext context) {
        return context.createPresent() && !context.gameplayCritical() && context.state() != AdaptiveState.NORMAL;
    }

    @Override
    public void apply(OptimizationContext context) {
        previous = engine.state();
        engine.setState(context.state());
    }

    @Override
    public OptimizationMeasurement measure(OptimizationContext context) {
        // The first three figures are NaN, the last frame time fills two slots, and the engine's
        // running computation and deferral totals are reported as they stand.
        return new OptimizationMeasurement(
            Double.NaN,
            Double.NaN,
            Double.NaN,
            context.lastFrameMillis(),
            context.lastFrameMillis(),
            context.lastMspt(),
            engine.computations(),
            engine.deferred()
        );
    }

    @Override
    public boolean isImprovement(OptimizationMeasurement before, OptimizationMeasurement after) {
        // Ignores both measurements and judges success by whether LOW-importance work runs less
        // often than its unloaded cadence of every second tick (NORMAL and SAFE) under the
        // current state.
        return engine.cadence(ScreenImportance.LOW) > 2;
    }

    @Override
    public void rollback(OptimizationContext context) {
        engine.setState(previous);
    }
}
