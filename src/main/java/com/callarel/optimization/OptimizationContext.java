package com.callarel.optimization;

import java.util.Objects;

/**
 * Immutable snapshot of timings, detected mods and flags passed to every action in one evaluation.
 */
public final class OptimizationContext {
    private final AdaptiveState state;
    private final double lastFrameMillis;
    private final double lastMspt;
    private final double onePercentLowFps;
    private final double zeroPointOnePercentLowFps;
    private final boolean createPresent;
    private final boolean sodiumPresent;
    private final boolean irisPresent;
    private final boolean shadersActive;
    private final boolean gameplayCritical;
    private final boolean memoryUnderPressure;

    /**
     * Older-form constructor; memoryUnderPressure defaults to false.
     */
    public OptimizationContext(
            AdaptiveState state,
            double lastFrameMillis,
            double lastMspt,
            double onePercentLowFps,
            double zeroPointOnePercentLowFps,
            boolean createPresent,
            boolean sodiumPresent,
            boolean irisPresent,
            boolean shadersActive,
            boolean gameplayCritical
    ) {
        this(
                state,
                lastFrameMillis,
                lastMspt,
                onePercentLowFps,
                zeroPointOnePercentLowFps,
                createPresent,
                sodiumPresent,
                irisPresent,
                shadersActive,
                gameplayCritical,
                false
        );
    }

    public OptimizationContext(
            AdaptiveState state,
            double lastFrameMillis,
            double lastMspt,
            double onePercentLowFps,
            double zeroPointOnePercentLowFps,
            boolean createPresent,
            boolean sodiumPresent,
            boolean irisPresent,
            boolean shadersActive,
            boolean gameplayCritical,
            boolean memoryUnderPressure
    ) {
        // state is required since actions switch on it; the numeric fields are stored as given, so
        // NaN or negative values pass through unchecked.
        this.state = Objects.requireNonNull(state, "state");
        this.lastFrameMillis = lastFrameMillis;
        this.lastMspt = lastMspt;
        this.onePercentLowFps = onePercentLowFps;
        this.zeroPointOnePercentLowFps = zeroPointOnePercentLowFps;
        this.createPresent = createPresent;
        this.sodiumPresent = sodiumPresent;
        this.irisPresent = irisPresent;
        this.shadersActive = shadersActive;
        this.gameplayCritical = gameplayCritical;
        this.memoryUnderPressure = memoryUnderPressure;
    }

    public AdaptiveState state() {
        return state;
    }

    public double lastFrameMillis() {
        return lastFrameMillis;
    }

    public double lastMspt() {
        return lastMspt;
    }

    public double onePercentLowFps() {
        return onePercentLowFps;
    }

    public double zeroPointOnePercentLowFps() {
        return zeroPointOnePercentLowFps;
    }

    public boolean createPresent() {
        return createPresent;
    }

    public boolean sodiumPresent() {
        return sodiumPresent;
    }

    public boolean irisPresent() {
        return irisPresent;
    }

    public boolean shadersActive() {
        return shadersActive;
    }

    public boolean gameplayCritical() {
        return gameplayCritical;
    }

    public boolean memoryUnderPressure() {
        return memoryUnderPressure;
    }
}
