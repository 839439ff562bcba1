/*
 * Adapts server tick snapshots to the generic regression guard. It compares the candidate's
 * average MSPT with a baseline and passes the sample count for the minimum-sample check. The
 * streak and state live in the delegate.
 */
package com.callarel.regression;

import com.callarel.server.ServerTickSnapshot;

public final class ServerRegressionGuard {
    private final RegressionGuard delegate;

    public ServerRegressionGuard(int minimumSamples, double allowedIncreaseRatio, int requiredConsecutiveRegressions) {
        this.delegate = new RegressionGuard(minimumSamples, allowedIncreaseRatio, requiredConsecutiveRegressions);
    }

    public RegressionState observe(double baselineMspt, ServerTickSnapshot candidate) {
        return delegate.observe(baselineMspt, candidate.averageMspt(), candidate.sampleCount());
    }

    public RegressionState state() {
        return delegate.state();
    }
}
