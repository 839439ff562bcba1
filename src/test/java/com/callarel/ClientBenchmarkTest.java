/*
 * Runs an auto-started SERVER_TRAVEL benchmark from game load to its result files, driving the
 * game by hand: each loop step posts a render frame and sleeps 5 ms, and every tenth step also
 * posts a client tick and runs one server tick. The system properties are set before load so the
 * loading game sees them.
 */
package com.callarel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.callarel.benchmark.BenchmarkController;
import com.callarel.benchmark.BenchmarkLifecycleState;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Stream;

import launcher.StandInGame;
import net.minecraft.client.player.LocalPlayer;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RenderFrameEvent;
import net.neoforged.neoforge.common.NeoForge;
import org.junit.jupiter.api.Test;

/** The automated client benchmark, from the game's start to its result files (about 75 s of game time). */
class ClientBenchmarkTest {
    @Test
    void autoStartedBenchmarkWalksTheRouteAndWritesItsResults() throws Exception {
        System.setProperty("callarel.benchmark", "true");
        System.setProperty("callarel.benchmark.auto", "true");
        System.setProperty("callarel.benchmark.scenario", "SERVER_TRAVEL");
        // Tying the run id to the process id keeps files left by earlier runs in the shared report
        // directory out of the count below.
        String runId = "auto-" + ProcessHandle.current().pid();
        System.setProperty("callarel.runId", runId);
        TestGame game = TestGame.load("client");
        StandInGame.joinWorld(game.game().minecraft());
        LocalPlayer player = game.game().minecraft().player;

        long start = System.nanoTime();
        for (long frame = 0; BenchmarkController.INSTANCE.state() != BenchmarkLifecycleState.COMPLETE; frame++) {
            NeoForge.EVENT_BUS.post(new RenderFrameEvent.Post());
            if (frame % 10 == 0) {
                NeoForge.EVENT_BUS.post(new ClientTickEvent.Post());
                TestGame.serverTicks(1, 0);
            }
            TestGame.sleep(5);
            // Fails once 120 s pass without reaching COMPLETE, printing the controller's status
            // JSON to show where the run stuck.
            assertTrue(System.nanoTime() - start < 120_000_000_000L, BenchmarkController.INSTANCE.statusJson());
        }

        // The player's x, y, z, yaw and pitch once the route has been walked.
        assertEquals(List.of(6.5, 64.0, 0.5, 90F, 12F), List.of(player.getX(), player.getY(), player.getZ(), player.getYRot(), player.getXRot()));
        Path directory = Path.of("callarel-report", "benchmark-runtime");
        try (Stream<Path> files = Files.list(directory)) {
            List<String> names = files.map(file -> file.getFileName().toString()).filter(name -> name.startsWith("benchmark-" + runId + "-")).toList();
            // Exactly three files carry this run's prefix; the one ending in -results.json is read
            // next.
            assertEquals(3, names.size(), names.toString());
            String results = Files.readString(directory.resolve(names.stream().filter(name -> name.endsWith("-results.json")).findFirst().orElseThrow()));
            assertTrue(results.startsWith("{\"runId\":\"" + runId + "\",\"scenario\":\"SERVER_TRAVEL\",\"valid\":true,"), results);
            // The pattern [1-9]\d* rejects a count of zero, so at least one server tick must have
            // been sampled.
            assertTrue(results.strip().matches(".*\"serverTick\":\\{\"samples\":[1-9]\\d*,.*"), results);
        }
    }
}
