/*
 * Adapts frame timing snapshots to the generic regression guard. It compares the candidate's p95
 * frame time with a baseline in milliseconds and passes the sample count for the minimum-sample
 * check. The streak and state live in the delegate.
 */
package com.callarel.regression;

import com.callarel.performance.FrameTimeSnapshot;

public final class FrameRegressionGuard {
    private final RegressionGuard delegate;

    public FrameRegressionGuard(int minimumSamples, double allowedIncreaseRatio, int requiredConsecutiveRegressions) {
        this.delegate = new RegressionGuard(minimumSamples, allowedIncreaseRatio, requiredConsecutiveRegressions);
    }

    public RegressionState observe(double baselineFrameMillis, FrameTimeSnapshot candidate) {
        return delegate.observe(baselineFrameMillis, candidate.p95FrameTimeMillis(), candidate.sampleCount());
    }

    public RegressionState state() {
        return delegate.state();
    }
}
