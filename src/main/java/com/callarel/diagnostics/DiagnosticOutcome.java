/*
 * Result of asking for a diagnostic: either a finished run with its id, final state and optional
 * report file, or a marker that another run was already active.
 */
package com.callarel.diagnostics;

import java.nio.file.Path;
import java.util.Objects;
import java.util.Optional;

public final class DiagnosticOutcome {
    private final String testId;
    private final DiagnosticState state;
    private final Path report;
    private final boolean alreadyActive;

    private DiagnosticOutcome(String testId, DiagnosticState state, Path report, boolean alreadyActive) {
        this.testId = testId;
        this.state = state;
        this.report = report;
        this.alreadyActive = alreadyActive;
    }

    /**
     * Id and state are required; a null report means no report file was written.
     */
    public static DiagnosticOutcome of(String testId, DiagnosticState state, Path report) {
        return new DiagnosticOutcome(Objects.requireNonNull(testId, "testId"), Objects.requireNonNull(state, "state"), report, false);
    }

    /**
     * All values are null, so testId, state and report come back empty.
     */
    public static DiagnosticOutcome alreadyActive() {
        return new DiagnosticOutcome(null, null, null, true);
    }

    public boolean isAlreadyActive() { return alreadyActive; }

    public Optional<String> testId() { return Optional.ofNullable(testId); }

    public Optional<DiagnosticState> state() { return Optional.ofNullable(state); }

    public Optional<Path> report() { return Optional.ofNullable(report); }
}
