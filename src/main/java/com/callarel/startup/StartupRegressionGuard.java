/*
 * Builds one RegressionGuard from the given settings and passes each baseline time, candidate
 * startup time in milliseconds and sample count straight to it. state() reads from that same
 * guard.
 */
package com.callarel.startup;

import com.callarel.regression.RegressionGuard;
import com.callarel.regression.RegressionState;

/** Startup-domain adapter over the regression guard. */
public final class StartupRegressionGuard {
    private final RegressionGuard delegate;
    public StartupRegressionGuard(int minimumSamples, double allowedIncreaseRatio, int requiredConsecutiveRegressions) {
        delegate = new RegressionGuard(minimumSamples, allowedIncreaseRatio, requiredConsecutiveRegressions);
    }
    public RegressionState observe(double baselineMillis, double candidateMillis, int samples) {
        return delegate.observe(baselineMillis, candidateMillis, samples);
    }
    public RegressionState state() { return delegate.state(); }
}
