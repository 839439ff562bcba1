/*
 * Bootstraps the mod when the loader constructs it: the constructor builds core services, decides
 * from system properties and a launch config whether to wire benchmark capture, then registers
 * tick and command listeners and logs build identity. Server ticks pass through onServerTickPre
 * and onServerTickPost, which feed the work budget, tick budget analyzer, tick monitor, memory
 * monitor and adaptive controller. Other code asks diagnosticWorkLevel and allowOptionalServerWork
 * whether optional work may run, and both read the same controller state. Diagnostics receive
 * suppliers bound to the same monitors, so reports read live values.
 */
package com.callarel;

import com.callarel.benchmark.BenchmarkControlServer;
import com.callarel.benchmark.BenchmarkController;
import com.callarel.benchmark.BenchmarkLaunchConfig;
import com.callarel.benchmark.BenchmarkRuntime;
import com.callarel.client.CallarelClientIntegration;
import com.callarel.command.CallarelCommand;
import com.callarel.command.CallarelProfileCommand;
import com.callarel.compatibility.NeoForgeModInventory;
import com.callarel.compatibility.RuntimeProfile;
import com.callarel.core.CallarelCore;
import com.callarel.core.CallarelLifecycle;
import com.callarel.diagnostics.DiagnosticCoordinator;
import com.callarel.diagnostics.DiagnosticOrchestrator;
import com.callarel.diagnostics.DiagnosticReportWriter;
import com.callarel.diagnostics.IncidentJournal;
import com.callarel.diagnostics.RuntimeRootProvider;
import com.callarel.hardware.HardwareAwareOptimizer;
import com.callarel.hardware.HardwareSnapshot;
import com.callarel.memory.MemoryPressureMonitor;
import com.callarel.memory.MemoryPressureState;
import com.callarel.optimization.AdaptiveController;
import com.callarel.optimization.OptimizationContext;
import com.callarel.overhead.OverheadAccountant;
import com.callarel.performance.FrameSnapshotProvider;
import com.callarel.performance.FrameTimeSnapshot;
import com.callarel.runtime.AdaptiveStabilityController;
import com.callarel.runtime.DiagnosticWorkLevel;
import com.callarel.runtime.DiagnosticWorkPolicy;
import com.callarel.runtime.CallarelWorkMode;
import com.callarel.runtime.ZeroWorkController;
import com.callarel.server.ServerTickExport;
import com.callarel.server.ServerTickMetrics;
import com.callarel.server.ServerTickMonitor;
import com.callarel.server.ServerWorkBudget;
import com.callarel.server.TickBudgetAnalyzer;
import com.callarel.server.TickBudgetCategory;
import com.callarel.server.TickBudgetRuntime;
import com.callarel.server.WorkloadCategory;
import com.callarel.startup.StartupPhase;
import com.callarel.startup.StartupPhaseProfiler;
import com.callarel.telemetry.ServerMetricsProvider;
import com.callarel.telemetry.TelemetryManager;
import com.mojang.logging.LogUtils;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.CodeSource;
import java.security.MessageDigest;
import java.time.Clock;
import java.util.Map;
import java.util.function.Supplier;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

import org.slf4j.Logger;

@Mod(Callarel.MOD_ID)
public final class Callarel {
    public static final String MOD_ID = "callarel";
    /**
     * Read as a boolean system property together with LEGACY_BENCHMARK_PROPERTY, and either one
     * set to true enables benchmark mode.
     */
    public static final String BENCHMARK_PROPERTY = "callarel.benchmark";
    private static final String LEGACY_BENCHMARK_PROPERTY = "callarel.v45.benchmark";
    /**
     * The run id lookup checks RUN_ID_PROPERTY first, then LEGACY_RUN_ID_PROPERTY, then the launch
     * config.
     */
    private static final String RUN_ID_PROPERTY = "callarel.runId";
    private static final String LEGACY_RUN_ID_PROPERTY = "callarel.v45.runId";

    public static final Logger LOGGER = LogUtils.getLogger();

    private final CallarelCore core;
    private final CallarelLifecycle lifecycle;
    private final ServerTickMonitor serverTickMonitor;
    private final OverheadAccountant overheadAccountant;
    private final IncidentJournal incidentJournal;
    private final DiagnosticOrchestrator diagnostics;
    private final RuntimeProfile runtimeProfile;
    /**
     * Field initializers run before the constructor body, so the profiler is ready for the first
     * begin call.
     */
    private final StartupPhaseProfiler startupProfiler = new StartupPhaseProfiler();
    private final DiagnosticWorkPolicy diagnosticWorkPolicy = new DiagnosticWorkPolicy();
    private final ZeroWorkController optionalWorkController = new ZeroWorkController();
    /**
     * This must stay declared after optionalWorkController, because initializers run in textual
     * order and it receives that instance.
     */
    private final AdaptiveStabilityController stabilityController =
            new AdaptiveStabilityController(optionalWorkController, 2, 5_000_000_000L);
    private final AdaptiveController adaptiveController = new AdaptiveController(AdaptiveController.defaultActions());
    private final TickBudgetAnalyzer tickBudgetAnalyzer = TickBudgetRuntime.analyzer();
    private final MemoryPressureMonitor memoryPressureMonitor = MemoryPressureMonitor.createDefault();
    private final HardwareAwareOptimizer hardwareOptimizer = new HardwareAwareOptimizer(HardwareSnapshot.capture());
    /**
     * Assigned only on the client benchmark path, so it stays null on servers and whenever
     * benchmarking is off.
     */
    private BenchmarkControlServer benchmarkControlServer;
    /**
     * These are the per-category allowances that allowOptionalServerWork consults, and beginTick
     * is called on them at the start of each server tick.
     */
    private final ServerWorkBudget serverWorkBudget = new ServerWorkBudget(Map.of(
            WorkloadCategory.CHUNK, 8,
            WorkloadCategory.ENTITY, 32,
            WorkloadCategory.BLOCK_ENTITY, 16,
            WorkloadCategory.SCHEDULED_TICK, 16
    ));

    public Callarel(IEventBus modEventBus, ModContainer modContainer) {
        startupProfiler.begin(StartupPhase.MOD_CONSTRUCTION);
        // Client config registration happens before the try block, so a failure here is not
        // recorded through lifecycle.markFailed.
        if (FMLEnvironment.dist == Dist.CLIENT) {
            registerClientConfig(modContainer);
        }

        lifecycle = new CallarelLifecycle();
        lifecycle.beginInitialization();

        try {
            core = CallarelCore.createDefault();
            serverTickMonitor = new ServerTickMonitor(new ServerTickMetrics(240));
            runtimeProfile = RuntimeProfile.capture(new NeoForgeModInventory().capture());
            TelemetryManager.get().registerProvider(new ServerMetricsProvider(serverTickMonitor));

            // On a dedicated server no client root is looked up, and null is handed to the launch
            // config loader.
            Path clientRoot = FMLEnvironment.dist == Dist.CLIENT
                    ? RuntimeRootProvider.client().get()
                    : null;
            BenchmarkLaunchConfig launchConfig = BenchmarkLaunchConfig.load(clientRoot);
            // Example: with neither system property set and a launch config run id of r1,
            // benchmarkRunId is r1, and setting callarel.runId=r2 overrides both.
            String benchmarkRunId = System.getProperty(
                    RUN_ID_PROPERTY,
                    System.getProperty(LEGACY_RUN_ID_PROPERTY, launchConfig.runId())
            );
            // Either the boolean system properties or the launch config's enabled flag turn
            // benchmarking on, but this flag is only consulted on the client.
            boolean benchmarkActive = benchmarkEnabled() || launchConfig.enabled();

            if (FMLEnvironment.dist == Dist.CLIENT && benchmarkActive) {
                // The root falls back from the client provider to the fallback provider and then
                // to the working directory, so BenchmarkRuntime and the control server always get
                // a non-null path.
                Path root = RuntimeRootProvider.client().get();
                if (root == null) {
                    root = RuntimeRootProvider.fallback().get();
                }
                if (root == null) {
                    root = Path.of(".");
                }

                BenchmarkRuntime benchmark = new BenchmarkRuntime(
                        root,
                        benchmarkRunId.isBlank() ? "unassigned" : benchmarkRunId
                );
                CallarelClientIntegration.installBenchmark(benchmark);
                // From here on the monitor's server tick durations go to the benchmark runtime.
                serverTickMonitor.setDurationSink(benchmark::recordServerTickNanos);

                // A control server failure is only logged and startup continues, unlike a server
                // export failure below, which aborts construction.
                try {
                    benchmarkControlServer = new BenchmarkControlServer(root);
                    benchmarkControlServer.start();
                    CallarelClientIntegration.installControlServer(benchmarkControlServer);
                    LOGGER.info("Callarel benchmark control listening on 127.0.0.1:{}",
                            BenchmarkControlServer.DEFAULT_PORT);
                } catch (IOException controlFailure) {
                    LOGGER.warn("Callarel benchmark control server unavailable", controlFailure);
                }
            } else if (FMLEnvironment.dist != Dist.CLIENT && !benchmarkRunId.isBlank()) {
                Path root = RuntimeRootProvider.server().get();
                if (root == null) {
                    root = Path.of(".");
                }

                try {
                    serverTickMonitor.setDurationSink(new ServerTickExport(root, benchmarkRunId));
                } catch (IOException failure) {
                    // Wrapping the failure in IllegalStateException routes it into the outer
                    // catch, which marks the lifecycle failed and rethrows.
                    throw new IllegalStateException("Unable to initialize V45 server tick export", failure);
                }
            }
            overheadAccountant = new OverheadAccountant(Long.MAX_VALUE);
            incidentJournal = new IncidentJournal(256);
            // This call must follow the assignments above, because the method references in
            // createDiagnostics bind serverTickMonitor and overheadAccountant when evaluated, and
            // a null receiver would throw at once.
            diagnostics = createDiagnostics();
            startupProfiler.end(StartupPhase.MOD_CONSTRUCTION);
            // READY is begun and ended back to back, marking the point where construction
            // finished.
            startupProfiler.begin(StartupPhase.READY);
            startupProfiler.end(StartupPhase.READY);
            // Listeners go on the game event bus rather than modEventBus, and each one's event
            // type is taken from the method parameter.
            NeoForge.EVENT_BUS.addListener(this::onServerTickPre);
            NeoForge.EVENT_BUS.addListener(this::onServerTickPost);
            NeoForge.EVENT_BUS.addListener(this::onRegisterCommands);

            lifecycle.markRunning();
            LOGGER.info("Callarel initialized");
            LOGGER.info("modId={}", MOD_ID);
            LOGGER.info("version={}", CallarelVersion.CURRENT);
            LOGGER.info("codeSource={}", resolveLoadedJarName());
            LOGGER.info("side={}", FMLEnvironment.dist);
            LOGGER.info("benchmark={}", benchmarkActive);
            LOGGER.info("runId={}", benchmarkRunId);
            // Hashing reads the whole mod file, so this log line costs a full file read at
            // startup.
            LOGGER.info("sha256={}", resolveLoadedJarSha256());
            LOGGER.info("runtimeProfile={}", runtimeProfile.summary());
            LOGGER.info(
                    "Callarel {} ({}) from {} initialized in {} profile",
                    CallarelVersion.CURRENT,
                    MOD_ID,
                    resolveLoadedJarName(),
                    core.profile()
            );
        } catch (RuntimeException | Error failure) {
            // Checked exceptions cannot reach here, so only runtime failures and errors are
            // recorded, then rethrown so the loader still sees the bootstrap fail.
            lifecycle.markFailed(failure);
            LOGGER.error("Callarel bootstrap failed", failure);
            throw failure;
        }
    }

    /**
     * Boolean.getBoolean is true only when the property exists and equals true ignoring case, so
     * an unset or misspelled value leaves benchmarking off.
     */
    private static boolean benchmarkEnabled() {
        return Boolean.getBoolean(BENCHMARK_PROPERTY)
                || Boolean.getBoolean(LEGACY_BENCHMARK_PROPERTY);
    }

    /**
     * Returns the file name of the jar or directory the class was loaded from. It returns
     * unresolved when there is no code source, when the location cannot become a path, when the
     * name is blank, or when any exception occurs.
     */
    private static String resolveLoadedJarName() {
        try {
            CodeSource codeSource = Callarel.class.getProtectionDomain().getCodeSource();
            if (codeSource == null || codeSource.getLocation() == null) {
                return "unresolved";
            }

            String name = Path.of(codeSource.getLocation().toURI()).getFileName().toString();
            return name.isBlank() ? "unresolved" : name;
        } catch (Exception ignored) {
            return "unresolved";
        }
    }

    /**
     * Returns the lowercase hex SHA-256 of the loaded mod file, or development when the location
     * is not a regular file, such as a directory. It returns unresolved when the code source is
     * missing or any step throws.
     */
    private static String resolveLoadedJarSha256() {
        try {
            CodeSource codeSource = Callarel.class.getProtectionDomain().getCodeSource();
            if (codeSource == null || codeSource.getLocation() == null) {
                return "unresolved";
            }

            Path path = Path.of(codeSource.getLocation().toURI());
            if (!Files.isRegularFile(path)) {
                return "development";
            }

            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            try (InputStream input = Files.newInputStream(path)) {
                byte[] buffer = new byte[8 * 1024];
                int read;
                // read returns -1 only at end of stream, so zero-length reads are skipped without
                // ending the loop.
                while ((read = input.read(buffer)) >= 0) {
                    if (read > 0) {
                        digest.update(buffer, 0, read);
                    }
                }
            }

            StringBuilder result = new StringBuilder(64);
            // Each of the 32 digest bytes becomes two hex digits, giving 64 characters, and %02x
            // keeps the leading zero, so byte 0x0a prints as 0a.
            for (byte value : digest.digest()) {
                result.append(String.format("%02x", value));
            }
            return result.toString();
        } catch (Exception ignored) {
            return "unresolved";
        }
    }

    public HardwareAwareOptimizer hardwareOptimizer() {
        return hardwareOptimizer;
    }

    public MemoryPressureMonitor memoryPressureMonitor() {
        return memoryPressureMonitor;
    }

    public CallarelCore core() {
        return core;
    }

    public CallarelLifecycle lifecycle() {
        return lifecycle;
    }

    public ServerTickMonitor serverTickMonitor() {
        return serverTickMonitor;
    }

    public RuntimeProfile runtimeProfile() {
        return runtimeProfile;
    }

    public DiagnosticOrchestrator diagnostics() {
        return diagnostics;
    }

    public StartupPhaseProfiler startupProfiler() {
        return startupProfiler;
    }

    public DiagnosticWorkLevel diagnosticWorkLevel() {
        // The current pressure state and time go into the stability controller before selection,
        // so the mode read next reflects this call. In this class this is the only place the
        // stability controller is fed.
        stabilityController.observe(serverTickMonitor.pressureState(), System.nanoTime());
        return diagnosticWorkPolicy.select(serverTickMonitor.pressureState(), serverTickMonitor.tickStallLevel(), optionalWorkController.mode());
    }

    public boolean allowOptionalServerWork(WorkloadCategory category) {
        // Outside NORMAL mode this returns false without touching the budget, and otherwise the
        // category's allowance for the current tick decides.
        if (optionalWorkController.mode() != CallarelWorkMode.NORMAL) {
            return false;
        }
        return serverWorkBudget.tryAcquire(category);
    }

    private void onServerTickPre(ServerTickEvent.Pre event) {
        // The budget and analyzer start before the monitor's onPre, and onServerTickPost reverses
        // that order, so the monitor's tick window sits inside the analyzer's.
        serverWorkBudget.beginTick();
        tickBudgetAnalyzer.beginTick(System.nanoTime());
        serverTickMonitor.onPre(event);
    }

    private void onServerTickPost(ServerTickEvent.Post event) {
        // onPost runs before the snapshot is read, so the average below is taken after the monitor
        // has seen this tick end.
        serverTickMonitor.onPost(event);
        long now = System.nanoTime();
        tickBudgetAnalyzer.endTick(now);
        double mspt = serverTickMonitor.snapshot().averageMspt();
        MemoryPressureState memoryState = memoryPressureMonitor.observe();
        // Only HIGH and CRITICAL count as memory pressure for the adaptive controller.
        boolean memoryUnderPressure = memoryState == MemoryPressureState.HIGH || memoryState == MemoryPressureState.CRITICAL;
        // Values this handler does not measure are passed as NaN. A mod counts as present unless
        // its profile version equals NOT_PRESENT, and one of the flags is always false.
        adaptiveController.observe(new OptimizationContext(
                adaptiveController.state(),
                Double.NaN,
                mspt,
                Double.NaN,
                Double.NaN,
                runtimeProfile.createVersion() != null && !"NOT_PRESENT".equals(runtimeProfile.createVersion()),
                !"NOT_PRESENT".equals(runtimeProfile.sodiumVersion()),
                !"NOT_PRESENT".equals(runtimeProfile.irisVersion()),
                false,
                memoryUnderPressure
        ));
        if (!tickBudgetAnalyzer.allowOptional(TickBudgetCategory.OTHER, now)) {
            return;
        }
    }

    private void onRegisterCommands(RegisterCommandsEvent event) {
        // Both command trees are registered on each registration event, using the diagnostics and
        // core built in the constructor.
        CallarelCommand.register(event.getDispatcher(), diagnostics, BenchmarkController.INSTANCE);
        CallarelProfileCommand.register(event.getDispatcher(), core);
    }

    private DiagnosticOrchestrator createDiagnostics() {
        // The runtime root supplier is chosen by side, with the fallback provider passed
        // alongside. Most other arguments are suppliers, so the orchestrator reads snapshots and
        // pressure names when it asks, not at construction.
        boolean client = FMLEnvironment.dist == Dist.CLIENT;
        Supplier<Path> runtimeRoot = client
                ? RuntimeRootProvider.client()
                : RuntimeRootProvider.server();

        return new DiagnosticOrchestrator(
                new DiagnosticCoordinator(Clock.systemUTC()),
                new DiagnosticReportWriter(),
                Clock.systemUTC(),
                core,
                this::frameSnapshotSafely,
                serverTickMonitor::snapshot,
                overheadAccountant::snapshot,
                () -> serverTickMonitor.pressureState().name(),
                () -> serverTickMonitor.tickStallLevel().name(),
                runtimeRoot,
                RuntimeRootProvider.fallback(),
                incidentJournal
        );
    }

    private FrameTimeSnapshot frameSnapshotSafely() {
        return FrameSnapshotProvider.snapshot();
    }

    private static void registerClientConfig(ModContainer modContainer) {
        // The side is checked again here, so a call on a server does nothing.
        if (FMLEnvironment.dist == Dist.CLIENT) {
            CallarelClientIntegration.register(modContainer);
        }
    }
}
