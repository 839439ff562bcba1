/*
 * Runs one scripted benchmark at a time. start picks a built-in scenario and resets the attached
 * runtime; repeated tick calls then move the camera pose along the scenario's actions and mirror
 * the runtime's phase into a lifecycle state. A run goes from IDLE or a finished state to
 * CONNECTING, to WORLD_READY once a world and player exist, then through WARMUP, MEASURING and
 * FINISHING to COMPLETE or FAILED as the runtime reports. Mutable fields are guarded by the
 * instance lock, while state is atomic so state() can read it without the lock.
 */
package com.callarel.benchmark;

import java.nio.file.Path;
import java.util.Locale;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Controller for automated benchmark execution.
 *
 * <p>Camera actions of the scenario route advance from {@link #tick} calls.</p>
 */
public final class BenchmarkController {
    /**
     * The single controller that both the HTTP handlers and the command file drive.
     */
    public static final BenchmarkController INSTANCE = new BenchmarkController();

    private final AtomicReference<BenchmarkLifecycleState> state = new AtomicReference<>(
            BenchmarkLifecycleState.IDLE
    );
    /**
     * Optional: with no runtime attached, the route still plays, but no phase is mirrored past
     * WORLD_READY and the status shows phase NONE.
     */
    private BenchmarkRuntime runtime;
    private BenchmarkScenario scenario;
    private String failure = "";
    private long startedNanos;
    private boolean positionApplied;
    private int actionIndex;
    private long actionStartedNanos;
    /**
     * Pose at the start of the current action. Interpolation runs from here, and it moves to the
     * end pose when an action finishes.
     */
    private float startYaw;
    private float startPitch;
    private double startX;
    private double startY;
    private double startZ;
    private boolean startPoseCaptured;

    private BenchmarkController() {
    }

    public synchronized void attach(BenchmarkRuntime runtime) {
        this.runtime = Objects.requireNonNull(runtime, "runtime");
    }

    public synchronized BenchmarkRuntime runtime() {
        return runtime;
    }

    public synchronized String start(String scenarioName) {
        // A new run is refused while one is in progress; only IDLE, COMPLETE or FAILED accept it,
        // and COMPLETE is also what stop leaves behind.
        if (state.get() != BenchmarkLifecycleState.IDLE
                && state.get() != BenchmarkLifecycleState.COMPLETE
                && state.get() != BenchmarkLifecycleState.FAILED) {
            return "BUSY:" + state.get();
        }
        scenario = BenchmarkScenario.builtin(scenarioName);
        failure = "";
        positionApplied = false;
        actionIndex = 0;
        actionStartedNanos = 0L;
        startPoseCaptured = false;
        if (runtime != null) {
            try {
                runtime.reset();
                runtime.setScenario(scenario.name());
                runtime.setDurations(scenario.warmupMillis(), scenario.measurementMillis());
            } catch (IllegalStateException busy) {
                state.set(BenchmarkLifecycleState.FAILED);
                failure = busy.getMessage();
                return "FAILED:" + failure;
            }
        }
        state.set(BenchmarkLifecycleState.CONNECTING);
        return "STARTED:" + scenario.name();
    }

    public synchronized String stop() {
        // Only an active warmup or measurement is failed in the runtime. The controller moves to
        // COMPLETE in every case, which tick then treats as finished.
        if (this.runtime != null && (this.runtime.phase() == AutomatedBenchmarkPhase.WARMUP
                || this.runtime.phase() == AutomatedBenchmarkPhase.MEASURING)) {
            this.runtime.fail("stopped");
        }
        state.set(BenchmarkLifecycleState.COMPLETE);
        return "STOPPED";
    }

    /**
     * Acts only from CONNECTING or LOADING, so calling it again once the world is ready does not
     * notify the runtime twice.
     */
    public synchronized void onWorldReady() {
        if ( 
                state.get() == BenchmarkLifecycleState.CONNECTING
                ||
                state.get() == BenchmarkLifecycleState.LOADING

        ) {
            state.set(BenchmarkLifecycleState.WORLD_READY);

            if (runtime != null) {
                runtime.onClientJoin();

                runtime.onClientState(
                        true,
                        true
                );
            }
        }
    }

    public synchronized Pose tick(
            boolean worldPresent,
            boolean playerPresent,
            Pose current,
            long nowNanos
    ) {
        // Without both a world and a player, the pose comes back unchanged and no state moves.
        if (!worldPresent || !playerPresent) {
            return current;
        }

        if (state.get() == BenchmarkLifecycleState.CONNECTING) {
            onWorldReady();
        }

        // A stopped or finished run is left as it ended: the route no longer moves the pose and
        // the runtime's phase no longer changes the state.
        if (scenario == null || state.get() == BenchmarkLifecycleState.COMPLETE) {
            return current;
        }

        // The first tick that has a pose fixes the route's origin and starts the first action's
        // clock; a null pose puts this off to a later tick.
        if (!startPoseCaptured && current != null) {
            startYaw = current.yaw();
            startPitch =
                    current.pitch();

            startX =
                    current.x();

            startY =
                    current.y();

            startZ =
                    current.z();

            startPoseCaptured =
                    true;

            startedNanos =
                    nowNanos;

            actionStartedNanos =
                    nowNanos;
        }

        Pose pose =
                applyRoute(
                        current,
                        nowNanos
                );

        if (runtime != null) {
            // WORLD_READY becomes WARMUP on the first routed tick. Each check below reads the
            // runtime's phase again, and a later match overwrites an earlier one in the same call.
            if (state.get() == BenchmarkLifecycleState.WORLD_READY) {
                state.set(BenchmarkLifecycleState.WARMUP);
            }

            if (runtime.phase() == AutomatedBenchmarkPhase.WARMUP) {
                state.set(BenchmarkLifecycleState.WARMUP);
            }

            if (runtime.phase() == AutomatedBenchmarkPhase.MEASURING) {
                state.set(BenchmarkLifecycleState.MEASURING);
            }

            if (runtime.phase() == AutomatedBenchmarkPhase.FINALIZING) {
                state.set(BenchmarkLifecycleState.FINISHING);
            }

            if (runtime.phase() == AutomatedBenchmarkPhase.COMPLETE) {
                state.set(BenchmarkLifecycleState.COMPLETE);
            }

            if (runtime.phase() == AutomatedBenchmarkPhase.FAILED) {
                state.set(BenchmarkLifecycleState.FAILED);

                // A FAILED phase without an exception still records a non-empty reason, so the
                // status is never blank for a failure.
                failure =
                        runtime.failure() == null
                                ? "runtime-failed"
                                : runtime.failure().getMessage();
            }
        }

        return pose;
    }

    /**
     * Moves the pose linearly from the action's start pose, with t the elapsed fraction of the
     * action clamped to 1. Rotation aims at absolute yaw and pitch; a move adds dx, dy and dz
     * offsets, and other types keep the pose but still take their time. Example: a 2000 ms move
     * with dx 10 from x 5, at 500 ms in, gives t 0.25 and x 7.5.
     */
    private Pose applyRoute(
            Pose current,
            long nowNanos
    ) {
        if (current == null) return null;
        var actions = scenario.actions();
        if (actions.isEmpty()) return current;
        // Past the last action the route is done, and the caller's pose passes through unchanged.
        if (actionIndex >= actions.size()) return current;
        BenchmarkScenario.BenchmarkAction action = actions.get(actionIndex);
        long elapsed = nowNanos - actionStartedNanos;
        // A zero or negative duration finishes the action on its first tick.
        double t = action.durationMillis() <= 0 ? 1.0
                : Math.min(1.0, elapsed / (action.durationMillis() * 1_000_000.0));
        float yaw = current.yaw();
        float pitch = current.pitch();
        double x = current.x();
        double y = current.y();
        double z = current.z();
        switch (action.type()) {
            case "rotate", "look" -> {
                yaw = startYaw + (action.yaw() - startYaw) * (float) t;
                pitch = startPitch + (action.pitch() - startPitch) * (float) t;
            }
            case "move" -> {
                x = startX + action.dx() * t;
                y = startY + action.dy() * t;
                z = startZ + action.dz() * t;
            }
            default -> {
            }
        }
        // On completion the next action starts from this tick's time and pose, so consecutive
        // actions chain without jumps.
        if (t >= 1.0) {
            actionIndex++;
            actionStartedNanos = nowNanos;
            startYaw = yaw; startPitch = pitch; startX = x; startY = y; startZ = z;
        }
        return new Pose(x, y, z, yaw, pitch);
    }

    public synchronized String statusJson() {
        String scenarioName = scenario == null ? "" : scenario.name();
        // In the failure text, backslashes are escaped, double quotes become single quotes and
        // control characters such as line breaks become spaces, so the answer stays valid JSON.
        return "{\"state\":\"" + state.get()
                + "\",\"scenario\":\"" + scenarioName.toLowerCase(Locale.ROOT)
                + "\",\"failure\":\"" + (failure == null ? "" : failure.replace("\\", "\\\\").replace("\"", "'").replaceAll("\\p{Cntrl}", " "))
                + "\",\"phase\":\"" + (runtime == null ? "NONE" : runtime.phase())
                + "\"}";
    }

    /**
     * Lock-free read of the atomic state; every other field needs the synchronized methods.
     */
    public BenchmarkLifecycleState state() {
        return state.get();
    }

    public synchronized Path exportDirectory() {
        return runtime == null ? null : runtime.exportDirectory();
    }

    public record Pose(double x, double y, double z, float yaw, float pitch) {
    }
}
