/*
 * Tracks a one-way lifecycle NEW, INITIALIZING, RUNNING, and each step throws
 * IllegalStateException if called from the wrong state. It also records the cause of a failure.
 * All methods synchronize on the instance, so state and failure are read consistently.
 */
package com.callarel.core;

import java.util.Objects;

public final class CallarelLifecycle {
    private LifecycleState state = LifecycleState.NEW;
    private Throwable failure;

    public synchronized void beginInitialization() {
        if (state != LifecycleState.NEW) {
            throw new IllegalStateException("Callarel lifecycle cannot initialize from " + state);
        }
        state = LifecycleState.INITIALIZING;
    }

    public synchronized void markRunning() {
        if (state != LifecycleState.INITIALIZING) {
            throw new IllegalStateException("Callarel lifecycle cannot become running from " + state);
        }
        state = LifecycleState.RUNNING;
    }

    /**
     * Allowed from any state, even RUNNING or FAILED, and a second call replaces the stored cause.
     * A null cause throws before the state changes.
     */
    public synchronized void markFailed(Throwable failure) {
        this.failure = Objects.requireNonNull(failure, "failure");
        state = LifecycleState.FAILED;
    }

    public synchronized LifecycleState state() {
        return state;
    }

    public synchronized Throwable failure() {
        return failure;
    }
}
