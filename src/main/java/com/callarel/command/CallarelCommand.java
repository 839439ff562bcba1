/*
 * Wires the callarel command tree to a diagnostic orchestrator and a benchmark controller, and
 * turns their results into chat feedback and Brigadier return codes. register builds the test,
 * report and benchmark subtrees once. Each handler reads the sender from the context, calls into
 * the orchestrator or controller, and answers with sendSuccess or sendFailure. Diagnostic runs
 * report progress through a RateLimitedFeedback made for each invocation, which throttles stage
 * lines using a timestamp that several threads may update.
 */
package com.callarel.command;

import com.callarel.benchmark.BenchmarkController;
import com.callarel.diagnostics.DiagnosticMode;
import com.callarel.diagnostics.DiagnosticOrchestrator;
import com.callarel.diagnostics.DiagnosticOutcome;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;

import java.util.Objects;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.Consumer;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;

/**
 * Brigadier registration for the "callarel" root; each handler returns 1 on success and 0 on
 * failure.
 */
public final class CallarelCommand {
    /**
     * Stage lines closer together than this are dropped, so a chatty diagnostic cannot flood the
     * sender's chat.
     */
    private static final long PROGRESS_MIN_INTERVAL_MILLIS = 250L;

    private CallarelCommand() {
    }

    /**
     * Null arguments fail here, at registration time, rather than inside a handler when a player
     * first runs the command.
     */
    public static void register(
            CommandDispatcher<CommandSourceStack> dispatcher,
            DiagnosticOrchestrator orchestrator,
            BenchmarkController benchmarkController
    ) {
        Objects.requireNonNull(dispatcher, "dispatcher");
        Objects.requireNonNull(orchestrator, "orchestrator");
        Objects.requireNonNull(benchmarkController, "benchmarkController");
        // The benchmark subtree is built separately and attached last; both its bare form and the
        // status child run benchmarkStatus, and start needs a single-word scenario argument.
        LiteralArgumentBuilder<CommandSourceStack> benchmarkRoot = Commands.literal("benchmark")
                .executes(context -> benchmarkStatus(context, benchmarkController))
                .then(Commands.literal("start")
                        .then(Commands.argument("scenario", StringArgumentType.word())
                                .executes(context -> benchmarkStart(
                                        context,
                                        benchmarkController,
                                        StringArgumentType.getString(context, "scenario")
                                ))))
                .then(Commands.literal("stop")
                        .executes(context -> benchmarkStop(context, benchmarkController)))
                .then(Commands.literal("status")
                        .executes(context -> benchmarkStatus(context, benchmarkController)));
        // Bare test runs DEFAULT mode and each child literal picks another mode; cancel sits under
        // test, so its path is /callarel test cancel.
        dispatcher.register(Commands.literal("callarel")
                .then(Commands.literal("test")
                        .executes(context -> runTest(context, orchestrator, DiagnosticMode.DEFAULT))
                        .then(Commands.literal("client")
                                .executes(context -> runTest(context, orchestrator, DiagnosticMode.CLIENT)))
                        .then(Commands.literal("server")
                                .executes(context -> runTest(context, orchestrator, DiagnosticMode.SERVER)))
                        .then(Commands.literal("mods")
                                .executes(context -> runTest(context, orchestrator, DiagnosticMode.MODS)))
                        .then(Commands.literal("full")
                                .executes(context -> runTest(context, orchestrator, DiagnosticMode.FULL)))
                        .then(Commands.literal("cancel")
                                .executes(context -> cancel(context, orchestrator))))
                .then(Commands.literal("report")
                        .executes(context -> report(context, orchestrator)))
                .then(benchmarkRoot));
    }

    private static int runTest(
            CommandContext<CommandSourceStack> context,
            DiagnosticOrchestrator orchestrator,
            DiagnosticMode mode
    ) {
        CommandSourceStack source = context.getSource();
        // Refuses early so that a second run does not start while one is active; the outcome check
        // below covers a run that begins between this check and run.
        if (orchestrator.active()) {
            source.sendFailure(Component.literal("Callarel diagnostic already running. Use '/callarel test cancel' to stop."));
            return 0;
        }
        // A new throttle for each invocation, so the timing of one run never suppresses lines from
        // another.
        RateLimitedFeedback feedback = new RateLimitedFeedback(source);
        // The handler returns only after run hands back its outcome; feedback receives the
        // progress messages in the meantime.
        DiagnosticOutcome outcome = orchestrator.run(mode, feedback);
        if (outcome.isAlreadyActive()) {
            source.sendFailure(Component.literal("Callarel diagnostic already running."));
            return 0;
        }
        // Only COMPLETED and PARTIALLY_COMPLETED count as success; any other state, or an outcome
        // with no state, yields 0.
        return outcome.state()
                .map(state -> switch (state) {
                    case COMPLETED, PARTIALLY_COMPLETED -> 1;
                    default -> 0;
                })
                .orElse(0);
    }

    private static int cancel(CommandContext<CommandSourceStack> context, DiagnosticOrchestrator orchestrator) {
        CommandSourceStack source = context.getSource();
        if (!orchestrator.active()) {
            source.sendFailure(Component.literal("No Callarel diagnostic is currently active."));
            return 0;
        }
        // A false result from cancel is reported as a failure, even though the orchestrator
        // reported itself active a moment before.
        boolean cancelled = orchestrator.cancel();
        if (cancelled) {
            source.sendSuccess(() -> Component.literal("Callarel diagnostic cancellation requested. Cleaning up..."), false);
            return 1;
        }
        source.sendFailure(Component.literal("Callarel diagnostic could not be cancelled."));
        return 0;
    }

    private static int report(CommandContext<CommandSourceStack> context, DiagnosticOrchestrator orchestrator) {
        CommandSourceStack source = context.getSource();
        orchestrator.lastReport()
                .ifPresentOrElse(
                        path -> source.sendSuccess(() -> Component.literal("Latest Callarel report: " + path), false),
                        () -> source.sendSuccess(() -> Component.literal("No Callarel report has been generated yet."), false)
                );
        // Returns 1 whether or not a report exists, because having no report yet is not treated as
        // an error.
        return 1;
    }

    private static int benchmarkStatus(CommandContext<CommandSourceStack> context, BenchmarkController benchmarkController) {
        CommandSourceStack source = context.getSource();
        // The scenario list is literal text here and is not read from the controller; false keeps
        // the line from being broadcast to other operators.
        source.sendSuccess(() -> Component.literal(
                "Callarel benchmark: " + benchmarkController.statusJson()
                        + ". Available scenarios: SERVER_IDLE, SERVER_TRAVEL, CREATE_HEAVY, CREATE_CONTRAPTION, SHADER_HEAVY, GENERAL_RENDER."
        ), false);
        return 1;
    }

    private static int benchmarkStart(CommandContext<CommandSourceStack> context, BenchmarkController benchmarkController, String scenario) {
        CommandSourceStack source = context.getSource();
        // Brigadier's word argument already rules out spaces; the null and blank check still gives
        // a usage hint if an empty value reaches this method.
        String normalized = scenario == null ? "" : scenario.trim();
        if (normalized.isBlank()) {
            source.sendFailure(Component.literal("Benchmark scenario is required. Example: /callarel benchmark start SERVER_IDLE"));
            return 0;
        }
        String result = benchmarkController.start(normalized);
        // The controller's text decides success: a result such as "FAILED: ..." goes to
        // sendFailure and returns 0, and anything else is echoed back as success.
        if (result.startsWith("FAILED:")) {
            source.sendFailure(Component.literal(result));
            return 0;
        }
        source.sendSuccess(() -> Component.literal(result), false);
        return 1;
    }

    private static int benchmarkStop(CommandContext<CommandSourceStack> context, BenchmarkController benchmarkController) {
        CommandSourceStack source = context.getSource();
        // The stop result text is always sent as success and the handler returns 1, whatever the
        // controller reports.
        source.sendSuccess(() -> Component.literal(benchmarkController.stop()), false);
        return 1;
    }

    /**
     * Rate-limits stage lines per command invocation; the start and closing lines always go
     * through.
     */
    private static final class RateLimitedFeedback implements Consumer<String> {
        /**
         * Every message that passes the throttle goes back to the sender of the command that
         * started the run.
         */
        private final CommandSourceStack source;
        /**
         * Holds the System.nanoTime of the last message that won the compare-and-set; 0 means
         * nothing has been sent yet, so the first stage line is never throttled.
         */
        private final AtomicLong lastEmittedNanos = new AtomicLong();

        private RateLimitedFeedback(CommandSourceStack source) {
            this.source = source;
        }

        @Override
        public void accept(String message) {
            long now = System.nanoTime();
            long previous = lastEmittedNanos.get();
            // Only lines with the "Stage: " prefix are throttled. Other lines skip the interval
            // check and are sent even when their compare-and-set fails, but a winning one still
            // resets the timer, so a stage line sent right after the start line can be dropped.
            boolean stageLine = message.startsWith("Stage: ");
            // Example: after a message at t, a stage line at t+100 ms is dropped and one at t+250 ms
            // is sent. A dropped message is never resent later.
            if (stageLine && previous != 0L && now - previous < PROGRESS_MIN_INTERVAL_MILLIS * 1_000_000L) {
                return;
            }
            // When two threads pass the interval check together, only the one whose
            // compare-and-set wins sends its stage line.
            if (!lastEmittedNanos.compareAndSet(previous, now) && stageLine) {
                return;
            }
            source.sendSuccess(() -> Component.literal(message), false);
        }
    }
}
