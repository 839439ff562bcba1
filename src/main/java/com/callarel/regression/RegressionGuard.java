/*
 * Decides whether a candidate metric has regressed against a baseline, and reports REGRESSION only
 * after several consecutive over-limit observations. Each observe call updates the shared streak
 * counter and state under the instance lock.
 */
package com.callarel.regression;

public final class RegressionGuard {
    private final int minimumSamples;
    private final double allowedIncreaseRatio;
    private final int requiredConsecutiveRegressions;
    private RegressionState state = RegressionState.INSUFFICIENT_DATA;
    private int consecutiveRegressions;

    public RegressionGuard(int minimumSamples, double allowedIncreaseRatio, int requiredConsecutiveRegressions) {
        if (minimumSamples < 2 || allowedIncreaseRatio < 0.0 || requiredConsecutiveRegressions < 1) {
            throw new IllegalArgumentException("invalid regression guard limits");
        }
        this.minimumSamples = minimumSamples;
        this.allowedIncreaseRatio = allowedIncreaseRatio;
        this.requiredConsecutiveRegressions = requiredConsecutiveRegressions;
    }

    public synchronized RegressionState observe(double baseline, double candidate, int samples) {
        // Too few samples, a non-finite value or a non-positive baseline resets the streak, so one
        // unusable reading breaks a run of regressions.
        if (samples < minimumSamples || !Double.isFinite(baseline) || !Double.isFinite(candidate) || baseline <= 0.0) {
            state = RegressionState.INSUFFICIENT_DATA;
            consecutiveRegressions = 0;
            return state;
        }
        // With baseline 10 and ratio 0.2 the limit is 12, so a candidate of 12.5 counts while 12.0
        // resets to STABLE.
        if (candidate > baseline * (1.0 + allowedIncreaseRatio)) {
            consecutiveRegressions++;
            // Until the streak reaches the required count, state keeps its previous value, such as
            // STABLE or INSUFFICIENT_DATA.
            if (consecutiveRegressions >= requiredConsecutiveRegressions) {
                state = RegressionState.REGRESSION;
            }
        } else {
            consecutiveRegressions = 0;
            state = RegressionState.STABLE;
        }
        return state;
    }

    public synchronized RegressionState state() {
        return state;
    }

    public synchronized int consecutiveRegressions() {
        return consecutiveRegressions;
    }
}
