package com.callarel.diagnostics;

import java.util.Objects;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * One diagnostic attempt; the cancelled flag is read by the worker without taking the machine
 * lock.
 */
public final class DiagnosticRun {
    private final String testId;
    private final DiagnosticMode mode;
    private final DiagnosticStateMachine machine = new DiagnosticStateMachine();
    private final AtomicBoolean cancelled = new AtomicBoolean();

    public DiagnosticRun(String testId, DiagnosticMode mode) {
        this.testId = Objects.requireNonNull(testId, "testId");
        this.mode = Objects.requireNonNull(mode, "mode");
    }

    public String testId() { return testId; }

    public DiagnosticMode mode() { return mode; }

    public DiagnosticState state() { return machine.state(); }

    public DiagnosticStateMachine machine() { return machine; }

    /**
     * Returns false if already finished; an IDLE run first steps to PREPARING because IDLE cannot
     * move to CANCELLED. Holds the machine's lock throughout, so the worker cannot finish the run
     * between the check and the transition.
     */
    public boolean cancel() {
        synchronized (machine) {
            if (machine.isTerminal()) return false;
            // Set before the transition so a worker that checks the flag stops even while the state
            // change is pending.
            cancelled.set(true);
            if (machine.state() == DiagnosticState.IDLE) machine.transition(DiagnosticState.PREPARING);
            machine.transition(DiagnosticState.CANCELLED);
            return true;
        }
    }

    public boolean isCancelled() { return cancelled.get(); }
}
