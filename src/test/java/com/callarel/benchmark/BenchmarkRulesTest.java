/*
 * Checks the benchmark code against a hand-driven clock: frame statistics on a fixed array, the
 * launch marker file, a run that ends by time, the shared controller's answers to start and stop,
 * and a scenario's route. Each test gets a fresh runtime attached to the single controller. The
 * clock moves only when a test adds to it, so every phase change follows from the numbers written
 * here.
 */
package com.callarel.benchmark;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;
import java.util.stream.Stream;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class BenchmarkRulesTest {
    /**
     * One controller is shared by every test, so state left by one test would leak into the next
     * without the reset in attachFreshRuntime.
     */
    private static final BenchmarkController CONTROLLER = BenchmarkController.INSTANCE;
    @TempDir
    Path root;
    /**
     * Nanosecond clock read by the runtime and passed to the controller's tick; tests move it by
     * hand, so no real time passes.
     */
    private final AtomicLong now = new AtomicLong(1_000_000_000L);
    private BenchmarkRuntime runtime;

    @BeforeEach
    void attachFreshRuntime() {
        // Stopping first ends anything the previous test left running on the shared controller
        // before the new runtime replaces it.
        CONTROLLER.stop();
        runtime = new BenchmarkRuntime(root, "rules", 1_000, now::get);
        CONTROLLER.attach(runtime);
    }

    /** Joins and warms up past any scenario's warm-up time, leaving the runtime measuring. */
    private void measure() {
        runtime.onClientJoin();
        runtime.onClientState(true, true);
        // Both the 20 s clock jump and the WARMUP_SAMPLES frames are supplied before the phase is
        // expected to be MEASURING.
        now.addAndGet(20_000_000_000L);
        for (int frame = 0; frame < BenchmarkRuntime.WARMUP_SAMPLES; frame++) runtime.recordFrameNanos(5_000_000L);
        assertEquals(AutomatedBenchmarkPhase.MEASURING, runtime.phase());
    }

    @Test
    void frameStatisticsUseNearestRankPercentilesAndStrictThresholds() {
        long[] frames = new long[1000];
        Arrays.fill(frames, 10_000_000L);
        frames[0] = 100_000_000L;
        frames[1] = 50_000_000L;
        // 998 frames of 10 ms plus one of 100 and one of 50. By nearest rank on the sorted 1000,
        // p50 is rank 500 and p99 is rank 990, both 10 ms; p99.9 is rank 999, the 50 ms frame.
        FrameStatistics.Result result = FrameStatistics.compute(frames, 1000);
        assertEquals(List.of(10.0, 10.0, 50.0, 100.0), List.of(result.p50Ms(), result.p99Ms(), result.p999Ms(), result.maxMs()));
        // Thresholds are strict: the 50 ms frame counts as over 33 but not over 50, and the 100 ms
        // frame is not over 100.
        assertEquals(List.of(2, 2, 1, 0), List.of(result.framesOver16ms(), result.framesOver33ms(), result.framesOver50ms(), result.framesOver100ms()));
        // Total time is 998 * 10 + 50 + 100 = 10130 ms, so the average is 1000 frames over 10.13
        // s.
        assertEquals(1000 / 10.13, result.fpsAverage(), 1e-9);
        // With a frame count of 0, the average is written as JSON null rather than a number.
        assertTrue(FrameStatistics.compute(frames, 0).toJson().contains("\"fpsAverage\":null"));
    }

    @Test
    void launchMarkerEnablesBenchmarkingWhateverItHolds() throws Exception {
        // No marker file, or a null game directory, leaves benchmarking off with no baseline and
        // an empty run id.
        assertEquals(new BenchmarkLaunchConfig(false, false, ""), BenchmarkLaunchConfig.load(root));
        assertEquals(new BenchmarkLaunchConfig(false, false, ""), BenchmarkLaunchConfig.load(null));
        Path marker = Files.createDirectories(root.resolve("callarel-benchmark")).resolve("enable.properties");
        // An empty marker still turns benchmarking on; the file's presence is what enables it.
        Files.writeString(marker, "");
        assertEquals(new BenchmarkLaunchConfig(true, false, ""), BenchmarkLaunchConfig.load(root));
        // Baseline=TRUE counts as true. Of the run id lines, the later runId wins with its spaces
        // trimmed, and the upper-case RUNID line is not taken.
        Files.writeString(marker, "Baseline=TRUE\nrunId=first\n  runId= second \nRUNID=third\n");
        assertEquals(new BenchmarkLaunchConfig(true, true, "second"), BenchmarkLaunchConfig.load(root));
    }

    @Test
    void runFinishesOnceItsDurationPassedEvenWithFullSampleArrays() throws Exception {
        measure();
        // 40,000 frames 30 µs apart move the clock 1.2 s, while each frame itself is recorded as
        // 10 µs.
        for (int frame = 0; frame < 40_000; frame++) {
            now.addAndGet(30_000L);
            runtime.recordFrameNanos(10_000L);
        }
        assertEquals(AutomatedBenchmarkPhase.COMPLETE, runtime.phase());
        // Only 32,768 frames are kept; once the arrays are full, the run still ends on elapsed
        // time rather than on sample count.
        assertEquals(32_768, runtime.measuredFrames());
        try (Stream<Path> files = Files.list(runtime.exportDirectory())) {
            // Three export files carry the runtime's name, rules, after the benchmark- prefix.
            assertEquals(3, files.filter(file -> file.getFileName().toString().startsWith("benchmark-rules-")).count());
        }
    }

    @Test
    void controllerAnswersBusyStopsAndFailsWhenTheRuntimeCannotReset() {
        // The scenario name is trimmed and matched regardless of case. A second start before any
        // tick answers BUSY with the current state.
        assertEquals("STARTED:SERVER_IDLE", CONTROLLER.start(" server_idle "));
        assertEquals("BUSY:CONNECTING", CONTROLLER.start("GENERAL_RENDER"));
        // A tick with both boolean arguments true moves the controller from connecting to warm-up.
        CONTROLLER.tick(true, true, new BenchmarkController.Pose(0, 64, 0, 0, 0), now.get());
        assertEquals(BenchmarkLifecycleState.WARMUP, CONTROLLER.state());
        // Stopping fails the attached runtime; the controller itself reports COMPLETE only after a
        // later tick, here 3 s on.
        assertEquals("STOPPED", CONTROLLER.stop());
        assertEquals(AutomatedBenchmarkPhase.FAILED, runtime.phase());
        CONTROLLER.tick(true, true, new BenchmarkController.Pose(0, 64, 0, 0, 0), now.get() + 3_000_000_000L);
        assertEquals(BenchmarkLifecycleState.COMPLETE, CONTROLLER.state());

        runtime.reset();
        // Reset and measure leave the runtime measuring, so the controller refuses to start over
        // it. Its status JSON then reports FAILED with the reason and still names the earlier
        // scenario in lower case.
        measure();
        assertEquals("FAILED:cannot reset an active benchmark", CONTROLLER.start("SERVER_IDLE"));
        assertTrue(CONTROLLER.statusJson().startsWith("{\"state\":\"FAILED\",\"scenario\":\"server_idle\",\"failure\":\"cannot reset an active benchmark\""));
    }

    @Test
    void routeActionsInterpolateFromWhereThePreviousOneEnded() {
        CONTROLLER.start("GENERAL_RENDER");
        BenchmarkController.Pose pose = new BenchmarkController.Pose(0, 64, 0, 0, 0);
        long start = now.get();
        // Each tick gets the pose returned by the previous one, so an action starts from wherever
        // the last one ended; by 3.5 s the yaw reads 45.
        for (long millis : new long[] {0, 1_000, 3_500}) pose = CONTROLLER.tick(true, true, pose, start + millis * 1_000_000L);
        assertEquals(45F, pose.yaw());
        for (long millis : new long[] {6_000, 9_000, 13_000}) pose = CONTROLLER.tick(true, true, pose, start + millis * 1_000_000L);
        // By 13 s the pose has reached (3, 64, 0, 90, 12).
        assertEquals(new BenchmarkController.Pose(3, 64, 0, 90, 12), pose);
        // A blank scenario name gives the same actions as GENERAL_RENDER.
        assertEquals(BenchmarkScenario.builtin("GENERAL_RENDER").actions(), BenchmarkScenario.builtin(" ").actions());
    }
}
