/*
 * Exposes the shared render prep reuse engine as an optimization action. apply copies the
 * context's adaptive state into the engine and remembers the engine's prior state, which rollback
 * puts back. The action is offered only when sodiumPresent, irisPresent or shadersActive is set
 * and the context state is not NORMAL. Measurements carry the engine's prepared and reused counts.
 */
package com.callarel.render;

import com.callarel.optimization.AdaptiveState;
import com.callarel.optimization.OptimizationAction;
import com.callarel.optimization.OptimizationContext;
import com.callarel.optimization.OptimizationMeasurement;

public final class RenderPrepReuseAction implements OptimizationAction {
    private final RenderPrepReuseEngine engine;
    /**
     * Starts at SAFE, so a rollback before any apply sets the engine to SAFE.
     */
    private AdaptiveState previous = AdaptiveState.SAFE;

    public RenderPrepReuseAction() {
        // Binds to the process-wide engine from RenderRuntime; the package-private constructor
        // accepts an engine directly.
        this(RenderRuntime.engine());
    }

    RenderPrepReuseAction(RenderPrepReuseEngine engine) {
        this.engine = engine;
    }

    @Override
    public String id() {
        return "render-prep-reuse";
    }

    @Override
    public String subsystem() {
        return "render";
    }

    @Override
    public boolean canApply(OptimizationContext context) {
        return (context.sodiumPresent() || context.irisPresent() || context.shadersActive())
                && context.state() != AdaptiveState.NORMAL;
    }

    @Override
    public void apply(OptimizationContext context) {
        // A second apply overwrites this saved state, so rollback restores only what the engine
        // held just before the last apply.
        previous = engine.state();
        engine.setState(context.state());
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
                engine.prepared(),
                engine.reused()
        );
    }

    @Override
    public boolean isImprovement(OptimizationMeasurement before, OptimizationMeasurement after) {
        // Ignores both measurements. The verdict depends only on whether the engine's state is
        // something other than NORMAL.
        return engine.state() != AdaptiveState.NORMAL;
    }

    @Override
    public void rollback(OptimizationContext context) {
        engine.setState(previous);
    }
}
