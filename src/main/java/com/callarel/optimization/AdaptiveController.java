package com.callarel.optimization;

import com.callarel.create.CreateCadenceAction;
import com.callarel.render.RenderPrepReuseAction;
import com.callarel.server.TickBudgetDeferralAction;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * Picks an adaptive state from frame time and server tick time with hysteresis, then tries the
 * first applicable action, keeping or rolling it back by measurement.
 */
public final class AdaptiveController {
    private final List<OptimizationAction> actions;
    private final int enterSamples;
    private final int exitSamples;
    private AdaptiveState state = AdaptiveState.SAFE;
    private AdaptiveState candidate = AdaptiveState.SAFE;
    private int streak;
    private OptimizationAction lastAction;
    private String lastReason = "initial";
    private boolean lastRolledBack;

    public AdaptiveController(List<OptimizationAction> actions) {
        // Defaults: three matching samples to escalate, five to relax.
        this(actions, 3, 5);
    }

    public AdaptiveController(
            List<OptimizationAction> actions,
            int enterSamples,
            int exitSamples
    ) {
        this.actions = List.copyOf(Objects.requireNonNull(actions, "actions"));
        if (enterSamples < 1 || exitSamples < 1) {
            throw new IllegalArgumentException("hysteresis samples must be positive");
        }
        this.enterSamples = enterSamples;
        this.exitSamples = exitSamples;
    }

    public synchronized AdaptiveState observe(OptimizationContext context) {
        Objects.requireNonNull(context, "context");
        AdaptiveState desired = desiredState(context);
        // The streak counts consecutive samples that wanted the same state; any change restarts it
        // at one.
        if (desired == candidate) {
            streak++;
        } else {
            candidate = desired;
            streak = 1;
        }
        // Escalation needs enterSamples in a row, relaxation exitSamples, so with defaults a spike
        // takes three samples to take effect and five to undo.
        int needed = moreSevere(desired, state) ? enterSamples : exitSamples;
        if (streak >= needed) {
            state = desired;
            // After switching, the streak resets, and since candidate equals state, further
            // identical samples just keep counting without effect.
            streak = 0;
        }
        return state;
    }

    public synchronized OptimizationDecision evaluate(
            OptimizationContext observed
    ) {
        AdaptiveState next = observe(observed);
        // Actions see the freshly observed state instead of the caller's, while every measured
        // value is carried over.
        OptimizationContext context = new OptimizationContext(
                next,
                observed.lastFrameMillis(),
                observed.lastMspt(),
                observed.onePercentLowFps(),
                observed.zeroPointOnePercentLowFps(),
                observed.createPresent(),
                observed.sodiumPresent(),
                observed.irisPresent(),
                observed.shadersActive(),
                observed.gameplayCritical(),
                observed.memoryUnderPressure()
        );
        // Only the first action whose canApply is true is tried per call; list order therefore
        // sets priority.
        for (OptimizationAction action : actions) {
            try {
                if (!action.canApply(context)) {
                    continue;
                }
                OptimizationMeasurement before = action.measure(context);
                action.apply(context);
                OptimizationMeasurement after = action.measure(context);
                // An action is undone if it reports no improvement itself or if PerformanceScore
                // finds a regression between before and after.
                if (!action.isImprovement(before, after)
                        || PerformanceScore.isRegression(before, after)) {
                    action.rollback(context);
                    this.lastAction = action;
                    this.lastReason = "rollback:" + action.id();
                    this.lastRolledBack = true;
                    return new OptimizationDecision(
                            action.id(),
                            action.subsystem(),
                            lastReason,
                            before,
                            after,
                            next,
                            true
                    );
                }
                this.lastAction = action;
                this.lastReason = "applied:" + action.id();
                this.lastRolledBack = false;
                return new OptimizationDecision(
                        action.id(),
                        action.subsystem(),
                        lastReason,
                        before,
                        after,
                        next,
                        false
                );
            } catch (RuntimeException failure) {
                // A failure during rollback is swallowed so the decision still records the
                // original failure.
                try {
                    action.rollback(context);
                } catch (RuntimeException ignored) {
                }
                this.lastAction = action;
                this.lastReason =
                        "OPTIMIZATION_DISABLED:" + action.id()
                                + ":" + failure.getClass().getSimpleName();
                this.lastRolledBack = true;
                return new OptimizationDecision(
                        action.id(),
                        action.subsystem(),
                        lastReason,
                        OptimizationMeasurement.unavailable(),
                        OptimizationMeasurement.unavailable(),
                        next,
                        true
                );
            }
        }
        // Reached when the list is empty or no action can apply; last-action fields are left
        // unchanged.
        return new OptimizationDecision(
                "none",
                "none",
                "no-safe-action",
                OptimizationMeasurement.unavailable(),
                OptimizationMeasurement.unavailable(),
                next,
                false
        );
    }

    public synchronized AdaptiveState state() {
        return state;
    }

    public synchronized String lastReason() {
        return lastReason;
    }

    public synchronized boolean lastRolledBack() {
        return lastRolledBack;
    }

    public synchronized String lastActionId() {
        return lastAction == null ? "none" : lastAction.id();
    }

    private static AdaptiveState desiredState(OptimizationContext context) {
        // Thresholds are checked from most to least severe, so the first match wins; 20 ms or more
        // of frame time with normal tick time still yields SAFE rather than NORMAL.
        if (context.lastFrameMillis() >= 100.0 || context.lastMspt() >= 80.0) {
            return AdaptiveState.EMERGENCY;
        }
        if (context.lastFrameMillis() >= 50.0 || context.lastMspt() >= 55.0) {
            return AdaptiveState.AGGRESSIVE;
        }
        if (context.lastFrameMillis() >= 33.3 || context.lastMspt() >= 45.0) {
            return AdaptiveState.MODERATE;
        }
        if (context.lastFrameMillis() >= 20.0) {
            return AdaptiveState.SAFE;
        }
        return AdaptiveState.NORMAL;
    }

    private static boolean moreSevere(
            AdaptiveState candidate,
            AdaptiveState current
    ) {
        // Relies on declaration order in AdaptiveState running from mildest to most severe.
        return candidate.ordinal() > current.ordinal();
    }

    public static List<OptimizationAction> defaultActions() {
        List<OptimizationAction> actions =
                new ArrayList<>();
        actions.add(new OptionalWorkSheddingAction());
        actions.add(new CreateCadenceAction());
        actions.add(new TickBudgetDeferralAction());
        actions.add(new RenderPrepReuseAction());
        actions.add(new RenderBudgetThrottleAction());
        return List.copyOf(actions);
    }
}
