/*
 * Tracks the state of one diagnostic run. Moves are allowed only along a fixed transition table,
 * with one exception: failSafely can move any non-terminal state to FAILED. It also stores the
 * recorded stage for each state. Every method locks the instance, which lets callers hold that
 * lock across several calls.
 */
package com.callarel.diagnostics;

import java.util.EnumMap;
import java.util.Map;
import java.util.Objects;

public final class DiagnosticStateMachine {
    /**
     * Built once and shared by every machine.
     */
    private static final Map<DiagnosticState, DiagnosticState[]> TRANSITIONS = transitions();
    private DiagnosticState state = DiagnosticState.IDLE;
    /**
     * Stores at most one stage per state.
     */
    private final EnumMap<DiagnosticState, DiagnosticStage> stages = new EnumMap<>(DiagnosticState.class);

    public synchronized DiagnosticState state() { return state; }
    /**
     * Terminal states have no entry in the table, so no transition can leave them.
     */
    public synchronized boolean isTerminal() { return switch (state) { case COMPLETED, CANCELLED, FAILED, PARTIALLY_COMPLETED, UNAVAILABLE -> true; default -> false; }; }
    public synchronized void transition(DiagnosticState next) {
        Objects.requireNonNull(next, "next");
        // Moving to the current state does nothing, even for a terminal state.
        if (state == next) return;
        // Example: IDLE to CANCELLED throws because IDLE allows only PREPARING.
        for (DiagnosticState allowed : TRANSITIONS.getOrDefault(state, new DiagnosticState[0])) if (allowed == next) { state = next; return; }
        throw new IllegalStateException("invalid diagnostic transition: " + state + " -> " + next);
    }
    /**
     * A second stage for the same state replaces the first.
     */
    public synchronized void completeStage(DiagnosticStage stage) { stages.put(Objects.requireNonNull(stage, "stage").state(), stage); }
    public synchronized Map<DiagnosticState, DiagnosticStage> stages() { return Map.copyOf(stages); }
    /**
     * Skips the table, so even IDLE can fail, and the reason is not stored.
     */
    public synchronized void failSafely(String ignoredReason) { if (!isTerminal()) state = DiagnosticState.FAILED; }

    /**
     * The normal path runs PREPARING, BASELINE, CALLAREL_IDLE, CALLAREL_ACTIVE, then optionally
     * MOD_ANALYSIS and CORRELATION, then FINAL_ANALYSIS, REPORT_GENERATION and COMPLETED.
     * UNAVAILABLE is only reachable from PREPARING.
     */
    private static Map<DiagnosticState, DiagnosticState[]> transitions() {
        EnumMap<DiagnosticState, DiagnosticState[]> result = new EnumMap<>(DiagnosticState.class);
        result.put(DiagnosticState.IDLE, new DiagnosticState[]{DiagnosticState.PREPARING});
        result.put(DiagnosticState.PREPARING, new DiagnosticState[]{DiagnosticState.BASELINE, DiagnosticState.CANCELLED, DiagnosticState.FAILED, DiagnosticState.UNAVAILABLE});
        result.put(DiagnosticState.BASELINE, new DiagnosticState[]{DiagnosticState.CALLAREL_IDLE, DiagnosticState.CANCELLED, DiagnosticState.FAILED});
        result.put(DiagnosticState.CALLAREL_IDLE, new DiagnosticState[]{DiagnosticState.CALLAREL_ACTIVE, DiagnosticState.CANCELLED, DiagnosticState.FAILED});
        result.put(DiagnosticState.CALLAREL_ACTIVE, new DiagnosticState[]{DiagnosticState.MOD_ANALYSIS, DiagnosticState.CORRELATION, DiagnosticState.FINAL_ANALYSIS, DiagnosticState.CANCELLED, DiagnosticState.FAILED});
        result.put(DiagnosticState.MOD_ANALYSIS, new DiagnosticState[]{DiagnosticState.CORRELATION, DiagnosticState.FINAL_ANALYSIS, DiagnosticState.CANCELLED, DiagnosticState.FAILED});
        result.put(DiagnosticState.CORRELATION, new DiagnosticState[]{DiagnosticState.FINAL_ANALYSIS, DiagnosticState.CANCELLED, DiagnosticState.FAILED});
        result.put(DiagnosticState.FINAL_ANALYSIS, new DiagnosticState[]{DiagnosticState.REPORT_GENERATION, DiagnosticState.PARTIALLY_COMPLETED, DiagnosticState.CANCELLED, DiagnosticState.FAILED});
        result.put(DiagnosticState.REPORT_GENERATION, new DiagnosticState[]{DiagnosticState.COMPLETED, DiagnosticState.PARTIALLY_COMPLETED, DiagnosticState.CANCELLED, DiagnosticState.FAILED});
        return result;
    }
}
