/*
 * Runs a diagnostic pass as a fixed sequence of stages and turns what it gathers into a report
 * written through the injected writer. It collects hardware, overhead, frame, server-tick and mod
 * snapshots through guarded collectors. run() claims the coordinator and executes the stages
 * inside coordinator.executeBounded, then maps the final state and any newly written report path
 * to an outcome and progress messages. Between stages, abortIfCancelled checks the run's cancel
 * flag and writes a partial report before stopping. Collector failures never redirect control:
 * they become null snapshots, limitation lines and incident journal entries, which the line
 * builders render as UNKNOWN or NOT_AVAILABLE.
 */
package com.callarel.diagnostics;

import com.callarel.CallarelVersion;
import com.callarel.compatibility.CompatibilityAnalyzer;
import com.callarel.compatibility.ModInteraction;
import com.callarel.compatibility.ModInventory;
import com.callarel.compatibility.ModInventoryEntry;
import com.callarel.compatibility.NeoForgeModInventory;
import com.callarel.config.CallarelSettings;
import com.callarel.config.CallarelSettingsRuntime;
import com.callarel.core.EnvironmentSnapshot;
import com.callarel.core.CallarelCore;
import com.callarel.environment.RuntimeEnvironment;
import com.callarel.environment.RuntimeEnvironmentDetector;
import com.callarel.hardware.HardwareSnapshot;
import com.callarel.overhead.OverheadCategory;
import com.callarel.overhead.OverheadSnapshot;
import com.callarel.performance.FrameTimeSnapshot;
import com.callarel.server.ServerTickMetrics;
import com.callarel.server.ServerTickSnapshot;

import java.io.IOException;
import java.nio.file.Path;
import java.time.Clock;
import java.time.Instant;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.function.Consumer;
import java.util.function.Supplier;

/**
 * Orchestrates the runtime diagnostic flow.
 *
 * <p>Runs the diagnostic stages through the coordinator and state machine, collects
 * snapshots, and generates the report (or a partial report when cancelled).
 */
public final class DiagnosticOrchestrator {
    /**
     * Owns the single active run: start claims it, executeBounded runs the stage body, and cancel
     * and active query or flip the run it holds.
     */
    private final DiagnosticCoordinator coordinator;
    private final DiagnosticReportWriter writer;
    /**
     * Used only for the report timestamp; all durations come from System.nanoTime, so a fixed or
     * offset clock changes the stamp but not measured times.
     */
    private final Clock clock;

    private final CallarelCore core;
    /**
     * Each supplier is invoked lazily inside a stage or during report building, never in the
     * constructor, so the values reflect the moment of collection.
     */
    private final Supplier<FrameTimeSnapshot> frameSnapshots;
    private final Supplier<ServerTickSnapshot> serverSnapshots;
    /**
     * Free-text labels placed verbatim in the server section; safeString turns a null, blank or
     * throwing supplier into UNKNOWN.
     */
    private final Supplier<String> serverPressure;
    private final Supplier<String> tickStall;
    private final Supplier<OverheadSnapshot> overheadSnapshots;
    /**
     * Both roots go through safePath, so a supplier that throws yields a null root rather than
     * aborting report building or writing.
     */
    private final Supplier<Path> runtimeRoot;
    private final Supplier<Path> fallbackRoot;
    /**
     * Receives a DIAGNOSTIC_FAILURE entry for each failed collector or report write; its snapshot
     * later feeds the report's incident section, so failures from the current run appear in that
     * run's report.
     */
    private final IncidentJournal incidents;

    /**
     * A single analyzer instance is reused across runs and is only called from the mod-analysis
     * stage.
     */
    private final CompatibilityAnalyzer compatibility = new CompatibilityAnalyzer();

    /** Last report path written (or partial path). */
    private volatile Path lastReport;

    /**
     * Convenience form for callers without server pressure or tick-stall sources.
     */
    public DiagnosticOrchestrator(
            DiagnosticCoordinator coordinator,
            DiagnosticReportWriter writer,
            Clock clock,
            CallarelCore core,
            Supplier<FrameTimeSnapshot> frameSnapshots,
            Supplier<ServerTickSnapshot> serverSnapshots,
            Supplier<OverheadSnapshot> overheadSnapshots,
            Supplier<Path> runtimeRoot,
            Supplier<Path> fallbackRoot,
            IncidentJournal incidents) {
        // Both missing label suppliers are filled with constant "UNKNOWN", which matches what
        // safeString would produce for an absent value.
        this(
                coordinator,
                writer,
                clock,
                core,
                frameSnapshots,
                serverSnapshots,
                overheadSnapshots,
                () -> "UNKNOWN",
                () -> "UNKNOWN",
                runtimeRoot,
                fallbackRoot,
                incidents);
    }

    /**
     * Every dependency is mandatory; a null argument fails here with a NullPointerException naming
     * the parameter, instead of failing later mid-run.
     */
    public DiagnosticOrchestrator(
            DiagnosticCoordinator coordinator,
            DiagnosticReportWriter writer,
            Clock clock,
            CallarelCore core,
            Supplier<FrameTimeSnapshot> frameSnapshots,
            Supplier<ServerTickSnapshot> serverSnapshots,
            Supplier<OverheadSnapshot> overheadSnapshots,
            Supplier<String> serverPressure,
            Supplier<String> tickStall,
            Supplier<Path> runtimeRoot,
            Supplier<Path> fallbackRoot,
            IncidentJournal incidents) {
        this.coordinator = Objects.requireNonNull(coordinator, "coordinator");
        this.writer = Objects.requireNonNull(writer, "writer");
        this.clock = Objects.requireNonNull(clock, "clock");
        this.core = Objects.requireNonNull(core, "core");
        this.frameSnapshots = Objects.requireNonNull(frameSnapshots, "frameSnapshots");
        this.serverSnapshots = Objects.requireNonNull(serverSnapshots, "serverSnapshots");
        this.serverPressure = Objects.requireNonNull(serverPressure, "serverPressure");
        this.tickStall = Objects.requireNonNull(tickStall, "tickStall");
        this.overheadSnapshots = Objects.requireNonNull(overheadSnapshots, "overheadSnapshots");
        this.runtimeRoot = Objects.requireNonNull(runtimeRoot, "runtimeRoot");
        this.fallbackRoot = Objects.requireNonNull(fallbackRoot, "fallbackRoot");
        this.incidents = Objects.requireNonNull(incidents, "incidents");
    }

    /** Path of the last generated report, if any. */
    public Optional<Path> lastReport() {
        // The field starts null and is set only after a successful write, so this is empty until
        // the first report, full or partial, lands on disk.
        return Optional.ofNullable(lastReport);
    }

    /** Returns true when a diagnostic is currently executing. */
    public boolean active() {
        // Reflects the coordinator's view, so it is true from start until the coordinator releases
        // the run, including while the report is being written.
        return coordinator.active().isPresent();
    }

    /** Cancels the active run. */
    public boolean cancel() {
        // Cancellation is cooperative: this only flips the run's flag, and the orchestrator
        // notices it at the next stage boundary, so a stage body already running finishes first.
        return coordinator.cancel();
    }

    /**
     * Runs a complete diagnostic. Progress messages are delivered to {@code progress}.
     *
     * <p>When a diagnostic is already active, returns
     * {@link DiagnosticOutcome#alreadyActive()}.
     */
    public DiagnosticOutcome run(DiagnosticMode mode, Consumer<String> progress) {
        Objects.requireNonNull(mode, "mode");
        // A null progress sink becomes a no-op so the stage code can call accept unconditionally.
        Consumer<String> safeProgress = progress == null ? ignored -> {
        } : progress;

        DiagnosticRun run;
        // Captured before start so the post-run check can tell whether this run replaced the path.
        Path previousReport = lastReport;
        try {
            // Any IllegalStateException from start is reported as already active; no stages run
            // and lastReport is untouched.
            run = coordinator.start(mode);
        } catch (IllegalStateException alreadyActive) {
            return DiagnosticOutcome.alreadyActive();
        }
        safeProgress.accept("Callarel diagnostic started. TEST_ID=" + run.testId() + ". Stage: PREPARING");
        // The whole run's reported duration is measured from here, after the start message, and
        // passed down so partial reports share the same origin.
        long startedNanos = System.nanoTime();
        try {
            // execute returns normally on cancellation; only escaping throwables reach the catch
            // below.
            coordinator.executeBounded(run, activeRun -> execute(activeRun, mode, safeProgress, startedNanos));
        } catch (RuntimeException | Error failure) {
            // Errors other than LinkageError are not caught by stage or safeCollect, so they
            // surface here; the state machine is moved to a failure state tagged with the
            // exception's simple name, such as "OutOfMemoryError".
            run.machine().failSafely(failure.getClass().getSimpleName());
        }
        DiagnosticState state = run.state();
        // This reads the field after the bounded execution returns; a path left from an earlier
        // run, when this run wrote no report, is not this run's.
        Path report = Objects.equals(lastReport, previousReport) ? null : lastReport;
        // CANCELLED is checked first because a cancelled run may still carry a partial report path
        // worth announcing.
        if (state == DiagnosticState.CANCELLED) {
            safeProgress.accept("Callarel diagnostic cancelled. TEST_ID=" + run.testId());
            if (report != null) {
                safeProgress.accept("Partial report: " + report);
            }
        } else if (state == DiagnosticState.COMPLETED || state == DiagnosticState.PARTIALLY_COMPLETED) {
            // Both completed states share one message; the difference between them lives only in
            // the report status, derived from stage results.
            safeProgress.accept("Callarel diagnostic completed. TEST_ID=" + run.testId()
                    + ". Report path: " + (report == null ? "NOT_AVAILABLE" : report));
        } else {
            safeProgress.accept("Callarel diagnostic ended with status " + state + ". TEST_ID=" + run.testId());
        }
        // The outcome carries the state machine's final state, which can differ from the status
        // printed inside the report because the report is built before the report-generation stage
        // completes.
        return DiagnosticOutcome.of(run.testId(), state, report);
    }

    /**
     * Runs the stages in a fixed order, each followed by a cancellation check, and finishes by
     * building and writing the full report; it returns early without a report of its own when
     * cancellation is seen.
     */
    private void execute(
            DiagnosticRun run,
            DiagnosticMode mode,
            Consumer<String> progress,
            long startedNanos) {
        List<DiagnosticStage> stages = new ArrayList<>();
        List<String> limitations = new ArrayList<>();

        // Single-element arrays let the stage lambdas assign results while the captured variables
        // stay effectively final; each slot starts at an unavailable or null value so a skipped
        // stage still leaves something renderable.
        FrameTimeSnapshot[] frame = {FrameTimeSnapshot.unavailable()};
        ServerTickSnapshot[] server = {ServerTickSnapshot.unavailable()};
        OverheadSnapshot[] overhead = {null};
        HardwareSnapshot[] hardware = {null};
        ModInventory[] inventory = {ModInventory.unavailable()};
        // Raw array creation, since Java forbids generic array instantiation; the slot only ever
        // holds List<ModInteraction> values.
        List<ModInteraction>[] interactions = new List[]{List.of()};

        // DEFAULT samples both client frames and server ticks but skips mod analysis; for example
        // SERVER gives wantClient=false, wantServer=true, wantMods=false, leaving the frame slot
        // unavailable.
        boolean wantClient = mode == DiagnosticMode.DEFAULT || mode == DiagnosticMode.CLIENT || mode == DiagnosticMode.FULL;
        boolean wantServer = mode == DiagnosticMode.DEFAULT || mode == DiagnosticMode.SERVER || mode == DiagnosticMode.FULL;
        boolean wantMods = mode == DiagnosticMode.MODS || mode == DiagnosticMode.FULL;

        // Hardware capture runs in the first stage so CPU, GPU and memory lines exist even if
        // later stages are cancelled; the partial report, however, passes a null hardware
        // snapshot.
        stage(run, stages, DiagnosticState.PREPARING, progress, "Preparing", () ->
                hardware[0] = safeCollect("hardware", limitations,
                        HardwareSnapshot::capture));
        if (abortIfCancelled(run, stages, limitations, startedNanos)) {
            return;
        }

        // No measurement happens here; the stage exists so the timeline shows the baseline step
        // and the limitation explains why its value is absent.
        stage(run, stages, DiagnosticState.BASELINE, progress, "Baseline", () ->
                limitations.add("EXTERNAL BASELINE: NOT_AVAILABLE (Callarel cannot unload itself in the same runtime)"));
        if (abortIfCancelled(run, stages, limitations, startedNanos)) {
            return;
        }

        // Overhead is read before frame and server sampling so the idle figure is taken before
        // this run's active collection.
        stage(run, stages, DiagnosticState.CALLAREL_IDLE, progress, "Callarel idle", () ->
                overhead[0] = safeCollect("overhead", limitations, overheadSnapshots));
        if (abortIfCancelled(run, stages, limitations, startedNanos)) {
            return;
        }

        // Frame and server collection share one stage, so a cancel cannot split them; a mode that
        // wants neither still records an OK stage with near-zero duration.
        stage(run, stages, DiagnosticState.CALLAREL_ACTIVE, progress, "Callarel active", () -> {
            if (wantClient) {
                frame[0] = safeCollect("frame", limitations, frameSnapshots);
            }
            if (wantServer) {
                server[0] = safeCollect("server", limitations, serverSnapshots);
            }
        });
        if (abortIfCancelled(run, stages, limitations, startedNanos)) {
            return;
        }

        // MODS and FULL are the only modes that enumerate mods, so in other modes the inventory
        // stays unavailable and the report prints NOT_AVAILABLE for the mod list.
        if (wantMods) {
            stage(run, stages, DiagnosticState.MOD_ANALYSIS, progress, "Mod analysis", () -> {
                // The inventory object is created fresh per run, so each analysis sees the mod set
                // at this moment.
                inventory[0] = safeCollect("mod inventory", limitations,
                        () -> new NeoForgeModInventory().capture());
                // The inventory may be null here if its collector failed, so analyze can receive
                // null.
                interactions[0] = safeCollect("mod interactions", limitations,
                        () -> compatibility.analyze(inventory[0]));
            });
            if (abortIfCancelled(run, stages, limitations, startedNanos)) {
                return;
            }
        }
        // Correlation and final analysis have empty bodies; they still transition the state
        // machine and add timed OK stages, keeping the state sequence complete.
        stage(run, stages, DiagnosticState.CORRELATION, progress, "Correlation", () -> {
        });
        if (abortIfCancelled(run, stages, limitations, startedNanos)) {
            return;
        }
        stage(run, stages, DiagnosticState.FINAL_ANALYSIS, progress, "Final analysis", () -> {
        });
        if (abortIfCancelled(run, stages, limitations, startedNanos)) {
            return;
        }

        if (run.isCancelled()) {
            return;
        }

        // Report generation
        run.machine().transition(DiagnosticState.REPORT_GENERATION);
        // Report generation is timed separately from the per-stage wrapper because a write failure
        // must be recorded as a stage result rather than thrown.
        progress.accept("Stage: Report generation");
        long reportStart = System.nanoTime();
        // Defaults to OK and is overwritten only when building or writing throws; an IOException
        // arrives here already wrapped by writeReport.
        String reportResult = "OK";
        try {
            DiagnosticReportData data = buildReport(run, mode, startedNanos, stages, frame[0], server[0],
                    overhead[0], hardware[0], inventory[0], interactions[0], limitations);
            // Stages are copied in buildReport before the report stage is appended below, so the
            // written report lists every stage except report generation.
            lastReport = writeReport(run, data);
        } catch (RuntimeException failure) {
            // On failure lastReport keeps its previous value, so run() sees no new path and prints
            // NOT_AVAILABLE.
            reportResult = "COLLECTOR_FAILED: " + failure.getClass().getSimpleName();
            incidents.record(IncidentType.DIAGNOSTIC_FAILURE,
                    "report generation failed: " + failure.getClass().getSimpleName());
        }
        // The report stage is completed on the state machine even after a failed write, so the
        // machine's final state can record the failure.
        DiagnosticStage reportStage = new DiagnosticStage(DiagnosticState.REPORT_GENERATION,
                System.nanoTime() - reportStart, 0, 0, 0, reportResult);
        // Appending afterwards still matters: the list is the same one later used by any partial
        // report in this run.
        run.machine().completeStage(reportStage);
        stages.add(reportStage);
    }

    /**
     * Returns true when the run is cancelled, after attempting a partial report; callers must
     * return immediately on true so no further stage or the full report runs.
     */
    private boolean abortIfCancelled(
            DiagnosticRun run,
            List<DiagnosticStage> stages,
            List<String> limitations,
            long startedNanos) {
        if (!run.isCancelled()) {
            return false;
        }
        // Write a partial report when possible, then signal cancellation.
        try {
            // The partial report uses only stages and limitations gathered so far; collected
            // snapshots are deliberately replaced with unavailable ones, and run.mode() supplies
            // the mode since the caller's mode is not passed in.
            DiagnosticReportData partial = buildReport(run, run.mode(), startedNanos, stages,
                    FrameTimeSnapshot.unavailable(), ServerTickSnapshot.unavailable(),
                    null, null, ModInventory.unavailable(), List.of(), limitations);
            lastReport = writeReport(run, partial);
        } catch (RuntimeException ignored) {
            // Partial report is best-effort; never block the cancelled state.
        }
        // True is returned whether or not the partial write succeeded, so cancellation always ends
        // the run.
        return true;
    }

    /**
     * Wraps one stage: transitions the state machine, announces the label, times the body and
     * records its result both on the machine and in the local list used for reports.
     */
    private void stage(
            DiagnosticRun run,
            List<DiagnosticStage> stages,
            DiagnosticState state,
            Consumer<String> progress,
            String label,
            Runnable body) {
        // A cancelled run skips the stage completely, without a transition or a recorded entry, so
        // the stage list shows only stages that actually began.
        if (run.isCancelled()) {
            return;
        }
        // The transition happens before progress is announced, so a listener reading the machine's
        // state after the message sees the new stage.
        run.machine().transition(state);
        progress.accept("Stage: " + label);
        long start = System.nanoTime();
        String result = "OK";
        try {
            // Collectors inside bodies normally go through safeCollect and do not throw, so this
            // catch only sees failures from code outside those wrappers; Errors pass through to
            // run().
            body.run();
        } catch (RuntimeException failure) {
            // The result string is the marker hasFailures looks for, for example
            // "COLLECTOR_FAILED: NullPointerException", which turns the report status into
            // PARTIALLY_COMPLETED.
            result = "COLLECTOR_FAILED: " + failure.getClass().getSimpleName();
        }
        long duration = System.nanoTime() - start;
        // The three zero arguments are passed unchanged by every stage built in this class.
        DiagnosticStage stage = new DiagnosticStage(state, duration, 0, 0, 0, result);
        run.machine().completeStage(stage);
        stages.add(stage);
    }

    /**
     * Runs one collector and converts a RuntimeException or LinkageError, such as
     * NoClassDefFoundError when an optional class is absent, into a null result plus a limitation
     * line and an incident.
     */
    private <T> T safeCollect(String name, List<String> limitations, Supplier<T> supplier) {
        try {
            return supplier.get();
        } catch (RuntimeException | LinkageError failure) {
            // For example a failing frame collector adds "COLLECTOR frame: FAILED
            // (IllegalStateException)"; the enclosing stage still reports OK because nothing is
            // rethrown.
            limitations.add("COLLECTOR " + name + ": FAILED (" + failure.getClass().getSimpleName() + ")");
            incidents.record(IncidentType.DIAGNOSTIC_FAILURE,
                    "collector " + name + " failed: " + failure.getClass().getSimpleName());
            // Null replaces the slot's unavailable default, so every line builder must treat null
            // and unavailable alike.
            return null;
        }
    }

    /**
     * Assembles all report sections from the snapshots given, tolerating null for each snapshot,
     * inventory and interaction list; it also reads live environment, settings, core profile and
     * the incident journal at call time.
     */
    private DiagnosticReportData buildReport(
            DiagnosticRun run,
            DiagnosticMode mode,
            long startedNanos,
            List<DiagnosticStage> stages,
            FrameTimeSnapshot frame,
            ServerTickSnapshot server,
            OverheadSnapshot overhead,
            HardwareSnapshot hardware,
            ModInventory inventory,
            List<ModInteraction> interactions,
            List<String> limitations) {
        // Integer division truncates, so 2,999,999 ns elapsed reports as 2 ms.
        long durationMillis = (System.nanoTime() - startedNanos) / 1_000_000L;
        // Environment and settings are sampled now rather than at run start, so a settings change
        // during the run shows its latest value.
        EnvironmentSnapshot env = EnvironmentSnapshot.capture();
        CallarelSettings settings = CallarelSettingsRuntime.current();
        // Detection failures degrade to RuntimeEnvironment.UNKNOWN instead of aborting the report.
        RuntimeEnvironment runtimeEnv = safeEnv();

        List<String> environment = new ArrayList<>();
        environment.add("Minecraft: " + versionField("minecraftVersion"));
        environment.add("NeoForge: " + versionField("neoForgeVersion"));
        environment.add("Callarel: " + versionField("version"));
        environment.add("Java: " + env.javaVersion());
        environment.add("JVM: " + System.getProperty("java.vm.name", "UNKNOWN"));
        environment.add("OS: " + env.operatingSystem());
        // CPU and GPU details require the hardware snapshot; the logical processor count comes
        // from the environment snapshot instead.
        environment.add("CPU: " + (hardware != null
                ? hardware.cpu().model() + " (" + env.availableProcessors() + " logical)"
                : "UNKNOWN"));
        environment.add("GPU: " + (hardware != null ? hardware.gpu().availability().name() : "UNKNOWN"));
        environment.add("Graphics backend: UNKNOWN");
        environment.add("Runtime environment: " + runtimeEnv);

        List<String> mods = new ArrayList<>();
        // An empty inventory is treated like a missing one, so an inventory that captured zero
        // mods prints NOT_AVAILABLE rather than an empty list.
        if (inventory != null && !inventory.entries().isEmpty()) {
            for (ModInventoryEntry entry : inventory.entries()) {
                mods.add(entry.modId() + " " + entry.name() + " " + entry.version());
            }
            // The presence lines follow the full mod list and repeat the lookup for three known
            // ids.
            mods.add("Sodium: " + presence(inventory, "sodium"));
            mods.add("Sodium Extra: " + presence(inventory, "sodiumextra"));
            mods.add("Iris: " + presence(inventory, "iris"));
            mods.add("Shaders: UNKNOWN");
        } else {
            mods.add("NOT_AVAILABLE");
        }

        // List.of makes the section immutable; an UNLIMITED_FPS sentinel prints as UNLIMITED
        // rather than its raw number.
        List<String> configuration = List.of(
                "profile=" + core.profile(),
                "effectiveProfile=" + core.effectiveProfile(),
                "enabled=" + settings.enabled(),
                "frameMetricsEnabled=" + settings.frameMetricsEnabled(),
                "fpsLimit=" + (settings.fpsLimit() == CallarelSettings.UNLIMITED_FPS ? "UNLIMITED" : settings.fpsLimit()),
                "safeMode=" + core.safeMode().isEnabled());

        List<String> frameLines = frameLines(frame);
        List<String> serverLines = serverLines(server, safeString(serverPressure), safeString(tickStall));
        List<String> overheadLines = overheadLines(overhead);
        List<String> memoryLines = memoryLines(hardware, env);
        List<String> optimizationLines = List.of("Active: NONE", "Disabled: NONE", "Quarantined: NONE",
                "Beneficial: NOT_TESTED", "Neutral: NOT_TESTED", "Harmful: NOT_TESTED", "Rolled back: NONE");
        List<String> compatibilityLines = compatibilityLines(runtimeEnv, inventory);
        List<String> interactionLines = interactionLines(interactions);
        List<String> bottleneckLines = bottleneckLines(frame, server);
        List<String> impactLines = List.of(
                "Minecraft baseline: NOT_AVAILABLE (external)",
                "Callarel idle: " + (overhead != null && overhead.observationCount() != 0
                        ? overhead.totalNanos() + " ns observed" : "NOT_MEASURED (no valid observations)"),
                "Callarel active: NOT_TESTED (no equivalent external baseline)");
        List<String> incidentLines = incidentLines();
        List<String> regressionLines = List.of(
                "REGRESSION_STATUS: NOT_EVALUABLE",
                "Detected: NOT_EVALUABLE",
                "Not detected: insufficient controlled data",
                "Insufficient evidence: controlled runtime comparison unavailable");

        // This mutates the caller's list, so after an empty-limitations report the same run's list
        // holds "None recorded", which a later partial report in the run would carry.
        if (limitations.isEmpty()) {
            limitations.add("None recorded");
        }

        // The path is resolved here only for its status text; writeReport resolves it again
        // independently for the actual write.
        String rootStatus = ReportPathResolver.resolve(safePath(runtimeRoot), safePath(fallbackRoot)).status();
        // Cancellation takes precedence over stage failures; otherwise any COLLECTOR_FAILED stage
        // downgrades COMPLETED to PARTIALLY_COMPLETED.
        DiagnosticState status = run.isCancelled()
                ? DiagnosticState.CANCELLED
                : (hasFailures(stages) ? DiagnosticState.PARTIALLY_COMPLETED : DiagnosticState.COMPLETED);
        // Stages and limitations are copied so the report data does not change when execute keeps
        // appending to those lists.
        return new DiagnosticReportData(
                run.testId(),
                Instant.now(clock),
                durationMillis,
                status,
                rootStatus,
                environment,
                mods,
                configuration,
                List.copyOf(stages),
                frameLines,
                serverLines,
                overheadLines,
                memoryLines,
                optimizationLines,
                compatibilityLines,
                interactionLines,
                bottleneckLines,
                impactLines,
                incidentLines,
                regressionLines,
                List.copyOf(limitations));
    }

    /**
     * Resolves the output location from the two roots and wraps an IOException in
     * IllegalStateException so both callers' RuntimeException handlers cover write failures.
     */
    private Path writeReport(DiagnosticRun run, DiagnosticReportData data) {
        ReportPathResolver.ResolvedReportPath resolved = ReportPathResolver.resolve(safePath(runtimeRoot), safePath(fallbackRoot));
        try {
            return writer.write(data, resolved);
        } catch (IOException io) {
            throw new IllegalStateException("report write failed", io);
        }
    }

    /**
     * Swallows supplier failures and yields null, leaving ReportPathResolver to decide how a
     * missing root is handled.
     */
    private static Path safePath(Supplier<Path> supplier) {
        try {
            return supplier.get();
        } catch (RuntimeException | LinkageError ignored) {
            return null;
        }
    }

    /**
     * Only RuntimeException is absorbed here, unlike safePath which also absorbs LinkageError.
     */
    private static RuntimeEnvironment safeEnv() {
        try {
            return RuntimeEnvironmentDetector.detect();
        } catch (RuntimeException ignored) {
            return RuntimeEnvironment.UNKNOWN;
        }
    }

    /**
     * Any key other than the two explicit ones, including "version", falls through to
     * CallarelVersion.CURRENT.
     */
    private static String versionField(String key) {
        return switch (key) {
            case "minecraftVersion" -> CallarelVersion.MINECRAFT;
            case "neoForgeVersion" -> CallarelVersion.NEOFORGE;
            default -> CallarelVersion.CURRENT;
        };
    }

    /**
     * Scans stage results for the failure prefix; a null result counts as no failure, and an empty
     * list yields false.
     */
    private static boolean hasFailures(List<DiagnosticStage> stages) {
        for (DiagnosticStage stage : stages) {
            if (stage.result() != null && stage.result().startsWith("COLLECTOR_FAILED")) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the version of the first entry whose id matches according to
     * CompatibilityAnalyzer.matchesModId; with no match, or an empty inventory, it returns
     * NOT_DETECTED.
     */
    private static String presence(ModInventory inventory, String id) {
        for (ModInventoryEntry entry : inventory.entries()) {
            if (CompatibilityAnalyzer.matchesModId(entry.modId(), id)) {
                return entry.version() + " (detected)";
            }
        }
        return "NOT_DETECTED";
    }

    /**
     * Renders frame statistics; a null or unavailable snapshot collapses the whole section to one
     * NOT_AVAILABLE line.
     */
    private static List<String> frameLines(FrameTimeSnapshot frame) {
        if (frame == null || !frame.available()) {
            return List.of("NOT_AVAILABLE");
        }
        List<String> lines = new ArrayList<>();
        // stream().boxed().findFirst() turns the optional numeric value into an Optional<Double>
        // so it can be formatted; for example 59.876 becomes "59.88", and an empty value prints
        // UNKNOWN.
        lines.add("FPS: " + frame.averageFps().stream().boxed().findFirst().map(v -> String.format("%.2f", v)).orElse("UNKNOWN"));
        lines.add("Frame-time avg ms: " + fmt(frame.averageFrameTimeMillis()));
        lines.add("Median ms: " + fmt(frame.medianFrameTimeMillis()));
        lines.add("P95 ms: " + fmt(frame.p95FrameTimeMillis()));
        lines.add("P99 ms: " + fmt(frame.p99FrameTimeMillis()));
        lines.add("P999 ms: " + fmt(frame.p999FrameTimeMillis()));
        lines.add("1% low FPS: " + frame.onePercentLowFps().stream().boxed().findFirst().map(v -> String.format("%.2f", v)).orElse("UNKNOWN"));
        lines.add("0.1% low FPS: " + frame.zeroPointOnePercentLowFps().stream().boxed().findFirst().map(v -> String.format("%.2f", v)).orElse("UNKNOWN"));
        lines.add("Samples: " + frame.sampleCount());
        return lines;
    }

    /**
     * Pressure and stall labels are only shown when a server snapshot is available; otherwise the
     * section is a single NOT_AVAILABLE.
     */
    private static List<String> serverLines(ServerTickSnapshot server, String pressure, String stall) {
        if (server == null || !server.available()) {
            return List.of("NOT_AVAILABLE");
        }
        List<String> lines = new ArrayList<>();
        lines.add("TPS: " + server.tps().stream().boxed().findFirst().map(v -> String.format("%.2f", v)).orElse("UNKNOWN"));
        lines.add("MSPT avg: " + fmt(server.averageMspt()));
        lines.add("Worst tick ms: " + fmt(server.maximumMspt()));
        lines.add("P95 ms: " + fmt(server.p95Mspt()));
        lines.add("P99 ms: " + fmt(server.p99Mspt()));
        lines.add("Overruns: " + server.tickOverruns());
        lines.add("Pressure: " + pressure);
        lines.add("Tick stall level: " + stall);
        return lines;
    }

    /**
     * Normalizes a label supplier: null, blank (for example "  ") or a thrown RuntimeException all
     * become UNKNOWN.
     */
    private static String safeString(Supplier<String> supplier) {
        try {
            String value = supplier.get();
            return value == null || value.isBlank() ? "UNKNOWN" : value;
        } catch (RuntimeException failure) {
            return "UNKNOWN";
        }
    }

    /**
     * Three outcomes: a null snapshot gives one UNKNOWN line, zero observations give the
     * NOT_MEASURED block, and otherwise totals and per-category figures are listed.
     */
    private static List<String> overheadLines(OverheadSnapshot overhead) {
        if (overhead == null) {
            return List.of("UNKNOWN");
        }
        // A snapshot with no observations is treated as unmeasured instead of printing a
        // misleading total of zero.
        if (overhead.observationCount() == 0) {
            return List.of(
                    "STATUS: NOT_MEASURED",
                    "Total: NOT_AVAILABLE",
                    "Budget status: NOT_EVALUABLE",
                    "Observations: 0");
        }
        List<String> lines = new ArrayList<>();
        lines.add("Total: " + overhead.totalNanos() + " ns");
        // Categories absent from the map print as 0 ns, so each listed category always appears.
        Map<OverheadCategory, Long> byCategory = overhead.nanosByCategory();
        lines.add("Frame: " + byCategory.getOrDefault(OverheadCategory.FRAME, 0L) + " ns");
        lines.add("Server: " + byCategory.getOrDefault(OverheadCategory.SERVER_TICK, 0L) + " ns");
        lines.add("Scheduler: " + byCategory.getOrDefault(OverheadCategory.SCHEDULER, 0L) + " ns");
        lines.add("Memory: " + byCategory.getOrDefault(OverheadCategory.MEMORY_MONITOR, 0L) + " ns");
        lines.add("Background: " + byCategory.getOrDefault(OverheadCategory.BACKGROUND, 0L) + " ns");
        lines.add("Synchronization: " + byCategory.getOrDefault(OverheadCategory.SYNCHRONIZATION, 0L) + " ns");
        lines.add("Observations: " + overhead.observationCount());
        lines.add("Budget exceeded: " + overhead.budgetExceeded());
        return lines;
    }

    /**
     * The maximum heap comes from the environment snapshot and is always present; committed heap
     * and physical memory need the hardware snapshot.
     */
    private static List<String> memoryLines(HardwareSnapshot hardware, EnvironmentSnapshot env) {
        List<String> lines = new ArrayList<>();
        lines.add("Heap max bytes: " + env.maxMemoryBytes());
        if (hardware != null) {
            lines.add("Heap committed bytes: " + hardware.memory().committedHeapBytes());
            lines.add("Physical total bytes: " + hardware.memory().totalPhysicalBytes());
            lines.add("Physical available bytes: " + hardware.memory().availablePhysicalBytes());
        } else {
            lines.add("Heap committed bytes: UNKNOWN");
        }
        lines.add("GC: UNKNOWN");
        lines.add("Pressure: UNKNOWN");
        lines.add("Callarel-owned queues: bounded");
        lines.add("Callarel-owned caches: bounded");
        return lines;
    }

    /**
     * Runtime flags come from environment detection, and mod presence is reported only when a
     * non-empty inventory was collected; otherwise each mod line says UNKNOWN instead of
     * NOT_DETECTED.
     */
    private static List<String> compatibilityLines(RuntimeEnvironment env, ModInventory inventory) {
        List<String> lines = new ArrayList<>();
        boolean collected = inventory != null && !inventory.entries().isEmpty();
        lines.add("NeoForge: " + (env == RuntimeEnvironment.NEOFORGE ? "DETECTED" : "UNKNOWN"));
        lines.add("Youer: " + (env == RuntimeEnvironment.YOUER ? "DETECTED" : "NOT_TESTED"));
        lines.add("Sodium: " + (collected ? presence(inventory, "sodium") : "UNKNOWN"));
        lines.add("Sodium Extra: " + (collected ? presence(inventory, "sodiumextra") : "UNKNOWN"));
        lines.add("Iris: " + (collected ? presence(inventory, "iris") : "UNKNOWN"));
        lines.add("Shaders: UNKNOWN");
        return lines;
    }

    /**
     * A null list, for example after a failed analysis, and an empty list both produce
     * NO_EVIDENCE.
     */
    private static List<String> interactionLines(List<ModInteraction> interactions) {
        if (interactions == null || interactions.isEmpty()) {
            return List.of("NO_EVIDENCE");
        }
        List<String> lines = new ArrayList<>();
        // Each interaction expands to seven lines in a fixed order; the RECOMMENDATION line takes
        // its text from responsibility().
        for (ModInteraction interaction : interactions) {
            lines.add("MOD: " + interaction.modId());
            lines.add("CLASSIFICATION: " + interaction.classification());
            lines.add("EVIDENCE: " + interaction.evidence());
            lines.add("AFFECTED METRIC: " + interaction.affectedMetric());
            lines.add("CONFIDENCE: " + interaction.confidence());
            lines.add("REASON: " + interaction.reason());
            lines.add("RECOMMENDATION: " + interaction.responsibility());
        }
        return lines;
    }

    /**
     * Only server data can name a primary bottleneck; frame availability affects just the overall
     * status and the WHY line.
     */
    private static List<String> bottleneckLines(FrameTimeSnapshot frame, ServerTickSnapshot server) {
        String primary = "UNKNOWN";
        String confidence = "LOW";
        boolean frameAvailable = frame != null && frame.available();
        boolean serverAvailable = server != null && server.available();
        // The comparison is strict, so an average exactly equal to the tick budget keeps UNKNOWN
        // with LOW confidence.
        if (serverAvailable && server.averageMspt() > ServerTickMetrics.TICK_BUDGET_MILLIS) {
            primary = "SERVER_BOUND";
            confidence = "MEDIUM";
        }
        List<String> lines = new ArrayList<>();
        lines.add("PRIMARY BOTTLENECK: " + primary);
        lines.add("SECONDARY BOTTLENECK: UNKNOWN");
        lines.add("CONFIDENCE: " + confidence);
        lines.add("CALLAREL OVERHEAD: UNKNOWN");
        lines.add("EXTERNAL MOD INTERACTION: NO_EVIDENCE");
        // NOT_VERIFIED requires both subsystems missing; one live snapshot is enough for
        // PARTIALLY_VERIFIED.
        lines.add("OVERALL STATUS: " + ((!frameAvailable && !serverAvailable)
                ? "NOT_VERIFIED" : "PARTIALLY_VERIFIED"));
        lines.add("RECOMMENDATION: collect controlled in-game measurements before changing settings");
        lines.add("WHY: " + ((!frameAvailable && !serverAvailable)
                ? "no live metric snapshots were available in this environment"
                : "live metric snapshots were available for at least one subsystem"));
        return lines;
    }

    /**
     * Reads the journal at build time, so incidents recorded by this run's failed collectors are
     * already included.
     */
    private List<String> incidentLines() {
        try {
            // A journal failure during snapshot replaces the section with NOT_AVAILABLE instead of
            // failing the report.
            List<IncidentRecord> snapshot = incidents.snapshot();
            if (snapshot.isEmpty()) {
                return List.of("No incidents recorded");
            }
            List<String> lines = new ArrayList<>();
            for (IncidentRecord record : snapshot) {
                lines.add(record.type() + ": " + record.message());
            }
            return lines;
        } catch (RuntimeException ignored) {
            return List.of("NOT_AVAILABLE");
        }
    }

    /**
     * NaN and infinite values print UNKNOWN; finite values use three decimals, for example
     * 16.66666 becomes "16.667".
     */
    private static String fmt(double value) {
        return Double.isFinite(value) ? String.format("%.3f", value) : "UNKNOWN";
    }
}
