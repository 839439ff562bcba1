/*
 * Debounced pressure classifier: a move to a different state needs enterSamples consecutive
 * matching readings. A drop from PRESSURED or worse passes through RECOVERING and settles only
 * after recoverySamples consecutive readings at ELEVATED or better. The ordinal checks rely on the
 * enum order, with HEALTHY lowest and CRITICAL highest among measured states.
 */
package com.callarel.server;

import java.util.Objects;

public final class ServerPressureMonitor {
    private final int enterSamples;
    private final int recoverySamples;
    private ServerPressureState state = ServerPressureState.UNKNOWN;
    private ServerPressureState candidate;
    private int candidateSamples;
    private int recoveryCount;

    public ServerPressureMonitor(int enterSamples, int recoverySamples) {
        if (enterSamples < 1 || recoverySamples < 1) throw new IllegalArgumentException("sample counts must be positive");
        this.enterSamples = enterSamples;
        this.recoverySamples = recoverySamples;
    }

    public synchronized ServerPressureState update(ServerTickSnapshot snapshot) {
        Objects.requireNonNull(snapshot, "snapshot");
        ServerPressureState measured = classify(snapshot);
        // An unreadable sample switches immediately to UNKNOWN, with no debounce, and ends any
        // recovery.
        if (measured == ServerPressureState.UNKNOWN) {
            candidate = null;
            candidateSamples = 0;
            recoveryCount = 0;
            return state = ServerPressureState.UNKNOWN;
        }
        // While recovering, a reading worse than ELEVATED takes effect at once and ends recovery.
        // It then falls through the checks below with measured equal to state.
        if (state == ServerPressureState.RECOVERING) {
            if (measured.ordinal() <= ServerPressureState.ELEVATED.ordinal()) {
                recoveryCount++;
                if (recoveryCount >= recoverySamples) { state = measured; recoveryCount = 0; }
                return state;
            }
            state = measured;
            recoveryCount = 0;
        }
        // Example with 3 recovery samples: OVERLOADED followed by HEALTHY gives RECOVERING with a
        // count of 1. Two more HEALTHY readings bring the count to 3, and the state becomes
        // HEALTHY. A smaller drop, such as PRESSURED from OVERLOADED, also starts recovery.
        if (state == ServerPressureState.CRITICAL || state == ServerPressureState.OVERLOADED || state == ServerPressureState.PRESSURED) {
            if (measured.ordinal() < state.ordinal()) {
                state = ServerPressureState.RECOVERING;
                recoveryCount++;
                if (recoveryCount >= recoverySamples) { state = measured; recoveryCount = 0; }
                return state;
            }
            recoveryCount = 0;
        }
        if (measured == state) {
            candidate = null;
            candidateSamples = 0;
            return state;
        }
        if (candidate != measured) { candidate = measured; candidateSamples = 1; } else { candidateSamples++; }
        if (candidateSamples >= enterSamples) { state = measured; candidate = null; candidateSamples = 0; }
        return state;
    }

    public synchronized ServerPressureState state() { return state; }

    private static ServerPressureState classify(ServerTickSnapshot snapshot) {
        if (!snapshot.available() || !Double.isFinite(snapshot.p95Mspt())) return ServerPressureState.UNKNOWN;
        double p95 = snapshot.p95Mspt();
        // Bounds are exclusive, unlike ServerHealthMonitor: a p95 of exactly 50.0 ms is PRESSURED
        // here but ELEVATED there.
        if (p95 < 45.0) return ServerPressureState.HEALTHY;
        if (p95 < 50.0) return ServerPressureState.ELEVATED;
        if (p95 < 75.0) return ServerPressureState.PRESSURED;
        if (p95 < 100.0) return ServerPressureState.OVERLOADED;
        return ServerPressureState.CRITICAL;
    }
}
