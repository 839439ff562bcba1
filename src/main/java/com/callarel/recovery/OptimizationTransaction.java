/*
 * Tracks one optimization attempt through a strict forward lifecycle while holding a baseline
 * value and the currently applied value. The forward steps must run in the order plan, apply,
 * warmUp, measure, verify, commit. Each step checks for exactly the preceding state and throws
 * IllegalStateException otherwise. Rollback and quarantine are accepted from most states and put
 * current back to the baseline. Every public method locks the instance, so transitions and reads
 * are atomic per object.
 */
package com.callarel.recovery;

import java.util.Objects;

public final class OptimizationTransaction<T> {
    private final T baseline;
    /**
     * Starts equal to baseline. Only apply replaces it, and rollback or quarantine restore it to
     * baseline.
     */
    private T current;
    private OptimizationTransactionState state = OptimizationTransactionState.BASELINE;

    public OptimizationTransaction(T baseline) {
        this.baseline = Objects.requireNonNull(baseline, "baseline");
        this.current = baseline;
    }

    public synchronized void plan() {
        require(OptimizationTransactionState.BASELINE);
        state = OptimizationTransactionState.PLAN;
    }

    /**
     * The state check runs before the null check. A null appliedState therefore throws
     * NullPointerException with state still PLAN and current unchanged.
     */
    public synchronized void apply(T appliedState) {
        require(OptimizationTransactionState.PLAN);
        current = Objects.requireNonNull(appliedState, "appliedState");
        state = OptimizationTransactionState.APPLY;
    }

    public synchronized void warmUp() {
        require(OptimizationTransactionState.APPLY);
        state = OptimizationTransactionState.WARM_UP;
    }

    public synchronized void measure() {
        require(OptimizationTransactionState.WARM_UP);
        state = OptimizationTransactionState.MEASURE;
    }

    public synchronized void verify() {
        require(OptimizationTransactionState.MEASURE);
        state = OptimizationTransactionState.VERIFY;
    }

    public synchronized void commit() {
        require(OptimizationTransactionState.VERIFY);
        state = OptimizationTransactionState.COMMITTED;
    }

    /**
     * Accepted from every state except COMMITTED and QUARANTINED, including ROLLED_BACK itself, so
     * a repeated rollback succeeds.
     */
    public synchronized void rollback() {
        if (state == OptimizationTransactionState.COMMITTED || state == OptimizationTransactionState.QUARANTINED) {
            throw new IllegalStateException("transaction cannot roll back from " + state);
        }
        current = baseline;
        state = OptimizationTransactionState.ROLLED_BACK;
    }

    /**
     * Accepted even after ROLLED_BACK or QUARANTINED. Once quarantined, the transaction refuses
     * any further rollback.
     */
    public synchronized void quarantine() {
        if (state == OptimizationTransactionState.COMMITTED) {
            throw new IllegalStateException("committed transaction cannot be quarantined");
        }
        current = baseline;
        state = OptimizationTransactionState.QUARANTINED;
    }

    public synchronized T current() {
        return current;
    }

    public synchronized T baseline() {
        return baseline;
    }

    public synchronized OptimizationTransactionState state() {
        return state;
    }

    /**
     * Runs without its own lock because every caller is already synchronized.
     */
    private void require(OptimizationTransactionState expected) {
        if (state != expected) {
            throw new IllegalStateException("expected " + expected + " but was " + state);
        }
    }
}
