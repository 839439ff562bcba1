/*
 * Drives the benchmark controller from outside the game in two ways: HTTP requests to a listener
 * on loopback port 18762, and a command file that is read during client ticks. The game loads once
 * for the class with benchmarking on, and every test first stops any run, so requests start
 * against an idle controller in COMPLETE.
 */
package com.callarel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.callarel.benchmark.BenchmarkController;
import com.callarel.benchmark.BenchmarkLifecycleState;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.nio.file.Path;

import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.common.NeoForge;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** A client started with benchmarking on but no auto start, controlled from outside the game. */
class BenchmarkControlTest {
    private static final HttpClient HTTP = HttpClient.newHttpClient();

    @BeforeAll
    static void load() {
        System.setProperty("callarel.benchmark", "true");
        try {
            TestGame.load("client");
        } finally {
            // Cleared in finally, so the property reaches only this load and is gone even if
            // loading fails.
            System.clearProperty("callarel.benchmark");
        }
    }

    @BeforeEach
    void stopAnyRun() {
        BenchmarkController.INSTANCE.stop();
    }

    private static String get(String path) throws Exception {
        return HTTP.send(HttpRequest.newBuilder(URI.create("http://127.0.0.1:18762" + path)).build(),
                HttpResponse.BodyHandlers.ofString()).body();
    }

    /** Runs client ticks, as the game does, until the controller reaches the state, for at most 2 s. */
    private static boolean ticksUntil(BenchmarkLifecycleState state) throws Exception {
        // Each poll posts one client tick, which is when the command file gets read, and then
        // compares the controller's state.
        return TestGame.await(() -> {
            NeoForge.EVENT_BUS.post(new ClientTickEvent.Post());
            return BenchmarkController.INSTANCE.state() == state;
        }, 2_000);
    }

    @Test
    void httpControlStartsStopsAndReports() throws Exception {
        assertEquals("{\"state\":\"COMPLETE\",\"scenario\":\"\",\"failure\":\"\",\"phase\":\"IDLE\"}", get("/status"));
        // Start echoes the scenario as given and ignores the extra from parameter in its reply;
        // status later reports the scenario lower-cased.
        assertEquals("STARTED:CREATE_HEAVY", get("/start?scenario=CREATE_HEAVY&from=test"));
        // While a run is CONNECTING, a second start is refused with BUSY and the current state
        // instead of replacing the run.
        assertEquals("BUSY:CONNECTING", get("/start?scenario=SHADER_HEAVY"));
        assertEquals("{\"state\":\"CONNECTING\",\"scenario\":\"create_heavy\",\"failure\":\"\",\"phase\":\"IDLE\"}", get("/status"));
        assertEquals("STOPPED", get("/stop"));
        // Without a scenario parameter, start picks SERVER_IDLE; reset is refused the same way
        // while busy and starts SERVER_IDLE once stopped.
        assertEquals("STARTED:SERVER_IDLE", get("/start"));
        assertEquals("BUSY:CONNECTING", get("/reset"));
        get("/stop");
        assertEquals("STARTED:SERVER_IDLE", get("/reset"));
    }

    @Test
    void commandFileIsPolledOnClientTicksAndDeleted() throws Exception {
        Path commandFile = Path.of("callarel-benchmark", "command.json");
        Files.writeString(commandFile, "{\"command\": \"start\", \"scenario\": \"create_contraption\"}");
        assertTrue(ticksUntil(BenchmarkLifecycleState.CONNECTING));
        assertTrue(BenchmarkController.INSTANCE.statusJson().contains("\"scenario\":\"create_contraption\""));
        // The command file is deleted once acted on, so the next write is read as a fresh command.
        assertFalse(Files.exists(commandFile));

        Files.writeString(commandFile, "{\"command\":\"stop\"}");
        assertTrue(ticksUntil(BenchmarkLifecycleState.COMPLETE));

        // JSON spread over several lines is accepted as well as the compact form.
        Files.writeString(commandFile, "{\n  \"command\": \"start\",\n  \"scenario\": \"server_travel\"\n}\n");
        assertTrue(ticksUntil(BenchmarkLifecycleState.CONNECTING));
        assertTrue(BenchmarkController.INSTANCE.statusJson().contains("\"scenario\":\"server_travel\""));
    }
}
