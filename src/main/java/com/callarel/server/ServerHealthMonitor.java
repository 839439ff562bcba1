/*
 * Classifies each tick snapshot by its p95 milliseconds per tick. It moves to a new health state
 * only after that same state has been measured transitionSamples times in a row.
 */
package com.callarel.server;

import java.util.Objects;

public final class ServerHealthMonitor {
    private final int transitionSamples;
    private ServerHealthState state = ServerHealthState.UNKNOWN;
    private ServerHealthState candidate;
    private int candidateSamples;

    public ServerHealthMonitor(int transitionSamples) {
        if (transitionSamples < 1) throw new IllegalArgumentException("transitionSamples must be positive");
        this.transitionSamples = transitionSamples;
    }

    /**
     * A reading equal to the current state clears any pending candidate, so the run must be
     * unbroken. With 3 samples, starting from HEALTHY, the readings ELEVATED, ELEVATED, HEALTHY,
     * ELEVATED leave the state HEALTHY.
     */
    public synchronized ServerHealthState update(ServerTickSnapshot snapshot) {
        Objects.requireNonNull(snapshot, "snapshot");
        ServerHealthState next = classify(snapshot);
        if (next == state) {
            candidate = null;
            candidateSamples = 0;
            return state;
        }
        if (candidate != next) {
            candidate = next;
            candidateSamples = 1;
        } else {
            candidateSamples++;
        }
        if (candidateSamples >= transitionSamples) {
            state = next;
            candidate = null;
            candidateSamples = 0;
        }
        return state;
    }

    public synchronized ServerHealthState state() { return state; }
    public synchronized boolean serverProtect() {
        return state == ServerHealthState.OVERLOADED || state == ServerHealthState.CRITICAL;
    }

    /**
     * Bounds are inclusive: a p95 of exactly 50.0 ms is ELEVATED, and 50.1 is PRESSURED. Missing
     * or non-finite data gives UNKNOWN.
     */
    private static ServerHealthState classify(ServerTickSnapshot snapshot) {
        if (!snapshot.available() || !Double.isFinite(snapshot.p95Mspt())) return ServerHealthState.UNKNOWN;
        double p95 = snapshot.p95Mspt();
        if (p95 <= 35.0) return ServerHealthState.HEALTHY;
        if (p95 <= 50.0) return ServerHealthState.ELEVATED;
        if (p95 <= 75.0) return ServerHealthState.PRESSURED;
        if (p95 <= 100.0) return ServerHealthState.OVERLOADED;
        return ServerHealthState.CRITICAL;
    }
}
