/*
 * Times startup phases one at a time. begin() opens a phase, the matching end() adds its elapsed
 * nanoseconds to that phase's total, and snapshot() returns an immutable copy of the totals.
 */
package com.callarel.startup;

import java.util.EnumMap;
import java.util.Map;
import java.util.Objects;

/** Measures startup phases with validated, non-overlapping lifecycle boundaries. */
public final class StartupPhaseProfiler {
    private final EnumMap<StartupPhase, Long> durationsNanos = new EnumMap<>(StartupPhase.class);
    private StartupPhase active;
    private long activeStart;

    public synchronized void begin(StartupPhase phase) {
        Objects.requireNonNull(phase, "phase");
        // Starting a phase while another is open throws, so phases cannot nest or overlap.
        if (active != null) throw new IllegalStateException("startup phase already active: " + active);
        active = phase;
        activeStart = System.nanoTime();
    }

    public synchronized void end(StartupPhase phase) {
        Objects.requireNonNull(phase, "phase");
        if (active != phase) throw new IllegalStateException("startup phase mismatch: " + active + " -> " + phase);
        // Running the same phase again adds to its total instead of replacing it, and a negative
        // clock difference counts as 0.
        durationsNanos.merge(phase, Math.max(0, System.nanoTime() - activeStart), Long::sum);
        active = null;
        activeStart = 0;
    }

    public synchronized Map<StartupPhase, Long> snapshot() { return Map.copyOf(durationsNanos); }
    public synchronized boolean active() { return active != null; }
}
