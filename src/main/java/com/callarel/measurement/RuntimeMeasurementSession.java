/*
 * Tracks one measurement run through a fixed sequence of phases, records when it began and ended,
 * and counts valid samples, discarded samples and unavailable metrics. Callers call start() and
 * then transition() one phase at a time, and allowed() rejects any step outside IDLE, PREPARING,
 * WARMUP, BASELINE, OBSERVATION, optional EXPERIMENT, COOLDOWN, ANALYSIS, COMPLETED. CANCELLED and
 * FAILED can also be entered from most live phases. Reaching COMPLETED, CANCELLED or FAILED stamps
 * the end time, and no move is allowed after that. All mutators and most readers synchronize on
 * the instance, so one session can be shared across threads.
 */
package com.callarel.measurement;

import java.time.Clock;
import java.time.Duration;
import java.time.Instant;
import java.util.Objects;
import java.util.UUID;

public final class RuntimeMeasurementSession {

    private final String sessionId;
    private final Clock clock;
    /**
     * Budget read only by timedOut(); the constructor rejects zero and negative durations.
     */
    private final Duration maximumDuration;

    private RuntimeMeasurementState state;
    /**
     * Null until start() runs; timedOut() treats null as not yet running.
     */
    private Instant started;
    /**
     * Null until a terminal state is entered.
     */
    private Instant ended;
    /**
     * The counters only grow and do not depend on state, so samples can be recorded in any phase,
     * even after the session has ended.
     */
    private int validSamples;
    private int discardedSamples;
    private int unavailableMetrics;

    public RuntimeMeasurementSession(Clock clock,
                                     Duration maximumDuration) {
        // The random UUID gives each session a distinct id without any shared counter.
        this.sessionId = "RMS-" + UUID.randomUUID();
        this.clock = Objects.requireNonNull(clock, "clock");
        this.maximumDuration = Objects.requireNonNull(maximumDuration, "maximumDuration");
        this.state = RuntimeMeasurementState.IDLE;

        // This runs after requireNonNull, so a null duration fails with NullPointerException
        // before the range check is reached.
        if (maximumDuration.isZero() || maximumDuration.isNegative()) {
            throw new IllegalArgumentException("maximumDuration must be positive");
        }
    }

    public synchronized void start() {
        // The transition runs first, so a second start() throws IllegalStateException (PREPARING
        // is reachable only from IDLE) before started is overwritten.
        transition(RuntimeMeasurementState.PREPARING);
        started = clock.instant();
    }

    public synchronized void transition(RuntimeMeasurementState next) {
        Objects.requireNonNull(next, "next");

        // The move is checked before the assignment, so a rejected move leaves state unchanged.
        if (!allowed(state, next)) {
            throw new IllegalStateException(
                    "invalid measurement transition: "
                            + state
                            + " -> "
                            + next
            );
        }

        state = next;

        // Terminal states have no outgoing moves, so ended is written at most once.
        if (next == RuntimeMeasurementState.COMPLETED
                || next == RuntimeMeasurementState.CANCELLED
                || next == RuntimeMeasurementState.FAILED) {
            ended = clock.instant();
        }
    }

    /**
     * For finished sessions it returns false instead of throwing. From IDLE or ANALYSIS the
     * transition below still throws, because neither state allows CANCELLED.
     */
    public synchronized boolean cancel() {
        if (state == RuntimeMeasurementState.COMPLETED
                || state == RuntimeMeasurementState.CANCELLED
                || state == RuntimeMeasurementState.FAILED) {
            return false;
        }

        transition(RuntimeMeasurementState.CANCELLED);
        return true;
    }

    /**
     * Elapsed time must be strictly greater than the budget: with a 30-second budget, 30 s returns
     * false and 30.001 s returns true. It does not look at ended, so it can still return true
     * after the session has finished.
     */
    public synchronized boolean timedOut() {
        if (started == null) {
            return false;
        }

        return Duration.between(started, clock.instant())
                .compareTo(maximumDuration) > 0;
    }

    public synchronized void recordValidSample() {
        validSamples++;
    }

    public synchronized void recordDiscardedSample() {
        discardedSamples++;
    }

    public synchronized void recordUnavailableMetric() {
        unavailableMetrics++;
    }

    public synchronized RuntimeMeasurementState state() {
        return state;
    }

    public String sessionId() {
        return sessionId;
    }

    public synchronized Instant started() {
        return started;
    }

    public synchronized Instant ended() {
        return ended;
    }

    public synchronized int validSamples() {
        return validSamples;
    }

    public synchronized int discardedSamples() {
        return discardedSamples;
    }

    public synchronized int unavailableMetrics() {
        return unavailableMetrics;
    }

    /**
     * The switch covers every enum constant. OBSERVATION may skip EXPERIMENT and go straight to
     * COOLDOWN, and ANALYSIS can fail but cannot be cancelled.
     */
    private static boolean allowed(RuntimeMeasurementState from,
                                   RuntimeMeasurementState to) {
        return switch (from) {
            case IDLE -> to == RuntimeMeasurementState.PREPARING;

            case PREPARING ->
                    to == RuntimeMeasurementState.WARMUP
                            || to == RuntimeMeasurementState.CANCELLED
                            || to == RuntimeMeasurementState.FAILED;

            case WARMUP ->
                    to == RuntimeMeasurementState.BASELINE
                            || to == RuntimeMeasurementState.CANCELLED
                            || to == RuntimeMeasurementState.FAILED;

            case BASELINE ->
                    to == RuntimeMeasurementState.OBSERVATION
                            || to == RuntimeMeasurementState.CANCELLED
                            || to == RuntimeMeasurementState.FAILED;

            case OBSERVATION ->
                    to == RuntimeMeasurementState.EXPERIMENT
                            || to == RuntimeMeasurementState.COOLDOWN
                            || to == RuntimeMeasurementState.CANCELLED
                            || to == RuntimeMeasurementState.FAILED;

            case EXPERIMENT ->
                    to == RuntimeMeasurementState.COOLDOWN
                            || to == RuntimeMeasurementState.CANCELLED
                            || to == RuntimeMeasurementState.FAILED;

            case COOLDOWN ->
                    to == RuntimeMeasurementState.ANALYSIS
                            || to == RuntimeMeasurementState.CANCELLED
                            || to == RuntimeMeasurementState.FAILED;

            case ANALYSIS ->
                    to == RuntimeMeasurementState.COMPLETED
                            || to == RuntimeMeasurementState.FAILED;

            // Terminal states accept no further transition.
            case COMPLETED,
                 CANCELLED,
                 FAILED -> false;
        };
    }
}
