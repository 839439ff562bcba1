package com.callarel.optimization;

/**
 * Lets only every Nth optional work item run under load; N follows the adaptive state.
 */
public final class OptionalWorkSheddingAction implements OptimizationAction {
    private int skipRatio = 1;
    private long executed;
    private long skipped;

    @Override
    public String id() {
        return "optional-work-shedding";
    }

    @Override
    public String subsystem() {
        return "callarel-overhead";
    }

    @Override
    public boolean canApply(OptimizationContext context) {
        if (context.gameplayCritical()) {
            return false;
        }
        // Also applies when the frame time alone is high or memory is tight, even if the state is
        // still NORMAL or SAFE.
        return context.state() == AdaptiveState.MODERATE
                || context.state() == AdaptiveState.AGGRESSIVE
                || context.state() == AdaptiveState.EMERGENCY
                || context.lastFrameMillis() >= 33.3
                || context.memoryUnderPressure();
    }

    @Override
    public void apply(OptimizationContext context) {
        skipRatio = switch (context.state()) {
            case EMERGENCY -> 8;
            case AGGRESSIVE -> 4;
            case MODERATE -> 2;
            // In NORMAL or SAFE apply sets ratio one, which isImprovement rejects, so the
            // controller rolls it back.
            case NORMAL, SAFE -> 1;
        };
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
                executed,
                skipped
        );
    }

    @Override
    public boolean isImprovement(
            OptimizationMeasurement before,
            OptimizationMeasurement after
    ) {
        // Judged only on whether skipping is active, not on the measured numbers.
        return skipRatio > 1;
    }

    @Override
    public void rollback(OptimizationContext context) {
        skipRatio = 1;
    }

    public boolean allowOptionalWork(long sequence) {
        if (skipRatio <= 1) {
            executed++;
            return true;
        }
        // With ratio 4, sequences 0, 4, 8 run and the rest are skipped; negative sequences
        // divisible by the ratio also run.
        if (sequence % skipRatio == 0L) {
            executed++;
            return true;
        }
        skipped++;
        return false;
    }

    public int skipRatio() {
        return skipRatio;
    }

    public long executed() {
        return executed;
    }

    public long skipped() {
        return skipped;
    }
}
