/*
 * Allows at most one diagnostic run to be active at a time and executes it on its own worker under
 * a time limit. start rejects a new run while the previous one is not terminal. executeBounded
 * blocks the caller until the stage executor returns or the timeout passes, then leaves the run's
 * state machine terminal.
 */
package com.callarel.diagnostics;

import java.time.Clock;
import java.time.Duration;
import java.util.Objects;
import java.util.Optional;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public final class DiagnosticCoordinator {
    private final Clock clock;
    private final Duration executionTimeout;
    /**
     * Keeps the last started run even after it ends; active() hides it once it is terminal.
     */
    private DiagnosticRun active;
    public DiagnosticCoordinator(Clock clock) { this(clock, Duration.ofSeconds(30)); }
    public DiagnosticCoordinator(Clock clock, Duration executionTimeout) {
        this.clock = Objects.requireNonNull(clock, "clock"); this.executionTimeout = Objects.requireNonNull(executionTimeout, "executionTimeout");
        // A zero or negative limit is rejected because future.get would time out at once.
        if (executionTimeout.isZero() || executionTimeout.isNegative()) throw new IllegalArgumentException("executionTimeout must be positive");
    }
    public synchronized Optional<DiagnosticRun> active() { return Optional.ofNullable(active).filter(run -> !run.machine().isTerminal()); }
    public synchronized DiagnosticRun start(DiagnosticMode mode) { if (active().isPresent()) throw new IllegalStateException("diagnostic already active"); active = new DiagnosticRun(DiagnosticTestId.create(clock), mode); return active; }
    public synchronized boolean cancel() { return active != null && active.cancel(); }

    public void executeBounded(DiagnosticRun run, DiagnosticStageExecutor executor) {
        Objects.requireNonNull(run, "run"); Objects.requireNonNull(executor, "executor");
        // A daemon thread named after the test id, so a hung stage cannot keep the JVM alive.
        ExecutorService worker = Executors.newSingleThreadExecutor(task -> { Thread thread = new Thread(task, "Callarel-Diagnostic-" + run.testId()); thread.setDaemon(true); return thread; });
        Future<?> future = worker.submit(() -> {
            if (run.isCancelled()) return;
            // Cancellation is checked before and after PREPARING, so a run cancelled meanwhile
            // never reaches the executor.
            run.machine().transition(DiagnosticState.PREPARING); if (run.isCancelled()) return; executor.execute(run);
        });
        // The executor must have moved the run to REPORT_GENERATION, the only state that allows
        // COMPLETED, or this transition throws.
        try { future.get(executionTimeout.toNanos(), TimeUnit.NANOSECONDS); if (!run.isCancelled() && !run.machine().isTerminal()) run.machine().transition(DiagnosticState.COMPLETED); }
        catch (TimeoutException timeout) { future.cancel(true); if (!run.machine().isTerminal()) run.machine().failSafely("execution timeout"); }
        catch (InterruptedException interrupted) { Thread.currentThread().interrupt(); future.cancel(true); if (!run.machine().isTerminal()) run.machine().failSafely("execution interrupted"); }
        catch (ExecutionException failure) { run.machine().failSafely(failure.getCause().getClass().getSimpleName()); }
        finally { worker.shutdownNow(); }
    }

    /**
     * Runs the stages of one run on the worker thread; it is expected to advance the run's state
     * machine itself.
     */
    @FunctionalInterface public interface DiagnosticStageExecutor { void execute(DiagnosticRun run); }
}
