/*
 * Turns per-frame durations into a throttle level from 0 to 3, which callers query to decide
 * whether to run optional or expensive render work. recordFrame feeds each positive frame into the
 * stabilizer window, and no level decision is made during the first 60. After that, and outside a
 * half-second cooldown since the last change, it compares the single frame against 100%, 150% and
 * 250% of the target budget. reset returns everything to warm-up with a cleared stabilizer.
 */
package com.callarel.render;

import com.callarel.frame.FrameStabilitySnapshot;
import com.callarel.frame.FrameStabilizer;

public final class AdaptiveRenderScheduler {
    private final FrameStabilizer stabilizer;
    private final long targetFrameBudgetNanos;
    private final long warningBudgetNanos;
    private final long criticalBudgetNanos;

    private int throttleLevel;
    private long lastThrottleChangeNanos;
    private long lastFrameNanos;
    private boolean inWarmup;
    private int warmupFrames;
    private static final int WARMUP_FRAMES = 60;

    public AdaptiveRenderScheduler(int stabilizerWindow, long targetFrameBudgetNanos) {
        if (targetFrameBudgetNanos <= 0) {
            throw new IllegalArgumentException("budget must be positive");
        }
        this.stabilizer = new FrameStabilizer(stabilizerWindow);
        this.targetFrameBudgetNanos = targetFrameBudgetNanos;
        // Truncation applies here. A 16,666,667 ns budget gives a warning threshold of 25,000,000
        // and a critical threshold of 41,666,667.
        this.warningBudgetNanos = (long)(targetFrameBudgetNanos * 1.5);
        this.criticalBudgetNanos = (long)(targetFrameBudgetNanos * 2.5);
        this.throttleLevel = 0;
        // Long.MIN_VALUE means no change has happened yet, so the first decision after warm-up is
        // not held back by the cooldown.
        this.lastThrottleChangeNanos = Long.MIN_VALUE;
        this.lastFrameNanos = 0;
        this.inWarmup = true;
        this.warmupFrames = 0;
    }

    public synchronized void recordFrame(long frameTimeNanos, long nowNanos) {
        // Zero or negative durations are dropped before they reach the stabilizer or the warm-up
        // count.
        if (frameTimeNanos <= 0) {
            return;
        }

        final double frameMillis = frameTimeNanos / 1_000_000.0;
        stabilizer.recordFrame(frameMillis);

        // Warm-up frames still feed the stabilizer. The 60th frame ends warm-up but returns early,
        // so the 61st frame is the first that can change the level.
        if (inWarmup) {
            warmupFrames++;
            if (warmupFrames >= WARMUP_FRAMES) {
                inWarmup = false;
            }
            return;
        }

        final long cooldownNanos = 500_000_000L;
        // Within 500 ms of the last change no new level is chosen, even a lower one, and
        // lastFrameNanos is not updated.
        if (lastThrottleChangeNanos != Long.MIN_VALUE
                && nowNanos - lastThrottleChangeNanos < cooldownNanos) {
            return;
        }

        // Frames between 70% and 100% of the budget keep the current level.
        final int desiredThrottle;
        // The level comes from this one frame, not the stabilizer window. With a 10 ms budget: 26
        // ms gives 3, 16 ms gives 2, 10 ms gives 1, and 6.9 ms gives 0.
        if (frameTimeNanos >= criticalBudgetNanos) {
            desiredThrottle = 3;
        } else if (frameTimeNanos >= warningBudgetNanos) {
            desiredThrottle = 2;
        } else if (frameTimeNanos >= targetFrameBudgetNanos) {
            desiredThrottle = 1;
        } else if (frameTimeNanos < targetFrameBudgetNanos * 0.7) {
            desiredThrottle = 0;
        } else {
            desiredThrottle = throttleLevel;
        }

        // The cooldown restarts only on an actual level change, so repeated frames at the same
        // level never extend it.
        if (desiredThrottle != throttleLevel) {
            throttleLevel = desiredThrottle;
            lastThrottleChangeNanos = nowNanos;
        }

        lastFrameNanos = nowNanos;
    }

    public synchronized boolean shouldDoOptionalRenderWork() {
        // Levels 0 and 1 allow optional work, while only level 0 allows expensive work.
        return throttleLevel <= 1;
    }

    public synchronized boolean shouldDoExpensiveRenderWork() {
        return throttleLevel == 0;
    }

    public synchronized int currentThrottleLevel() {
        return throttleLevel;
    }

    public synchronized FrameStabilitySnapshot stability() {
        return stabilizer.snapshot();
    }

    public synchronized boolean inWarmup() {
        return inWarmup;
    }

    public synchronized long targetFrameBudgetNanos() {
        return targetFrameBudgetNanos;
    }

    public synchronized void reset() {
        throttleLevel = 0;
        lastThrottleChangeNanos = Long.MIN_VALUE;
        lastFrameNanos = 0;
        inWarmup = true;
        warmupFrames = 0;
        stabilizer.reset();
    }
}
