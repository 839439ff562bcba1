/*
 * Loads a dedicated server and drives Callarel through its commands, tick events and public calls:
 * startup logging, the server performance section, full diagnostic reports, cancelling a run, the
 * latest report, profiles, benchmark commands, the per-tick export and the tick work budget.
 * Commands answer with a list of lines, and report paths are taken from the last line of a
 * finished diagnostic.
 */
package com.callarel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.callarel.performance.FrameSnapshotProvider;
import com.callarel.performance.FrameTimeSnapshot;
import com.callarel.runtime.DiagnosticWorkLevel;
import com.callarel.server.WorkloadCategory;

import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import org.junit.jupiter.api.Test;

/** The jobs of a dedicated server, started as the stand-in game starts the mod. */
class ServerJobsTest {
    /**
     * The seventeen headings every completed diagnostic report must contain.
     */
    private static final List<String> SECTIONS = List.of("1. ENVIRONMENT", "2. MOD INVENTORY", "3. CALLAREL CONFIGURATION",
            "4. DIAGNOSTIC STAGES", "5. FRAME PERFORMANCE", "6. SERVER PERFORMANCE", "7. CALLAREL OVERHEAD", "8. MEMORY",
            "9. OPTIMIZATION STATE", "10. COMPATIBILITY", "11. MOD INTERACTION ANALYSIS", "12. BOTTLENECK ANALYSIS",
            "13. CALLAREL IMPACT", "14. INCIDENTS", "15. REGRESSION ANALYSIS", "16. FINAL DIAGNOSIS", "17. LIMITATIONS");

    @Test
    void loadingLogsTheVersionsOfTheLoadedMods() {
        TestGame game = TestGame.load("server", "create=6.0.6", "iris=1.8.1", "sodium-extra=0.6.1");
        assertTrue(game.log().contains("Callarel initialized"), game.log());
        // The id sodium-extra shows up as sodiumExtra, and absent sodium as NOT_PRESENT.
        assertTrue(game.log().contains("runtimeProfile=minecraft=1.21.1,neoforge=21.1.250,callarel=5.3.8,sodium=NOT_PRESENT,"
                + "sodiumExtra=0.6.1,iris=1.8.1,create=6.0.6,"), game.log());
    }

    @Test
    void slowServerTicksShowInTheServerPerformanceSection() {
        TestGame game = TestGame.load("server");
        // Forty ticks of at least 60 ms; TPS must equal 1000 divided by MSPT, so 62.5 ms would
        // give 16.0 TPS.
        TestGame.serverTicks(40, 60);
        List<String> server = TestGame.section(game.report("callarel test server"), "6. SERVER PERFORMANCE");
        double tps = Double.parseDouble(server.get(0).substring("TPS: ".length()));
        double mspt = Double.parseDouble(server.get(1).substring("MSPT avg: ".length()));
        assertTrue(mspt >= 60 && tps < 17 && Math.abs(tps - 1000 / mspt) < 0.01, server.toString());
        // Ticks this slow mark the server PRESSURED and give a tick stall level other than NONE.
        assertTrue(server.contains("Pressure: PRESSURED"), server.toString());
        assertFalse(server.contains("Tick stall level: NONE"), server.toString());
    }

    @Test
    void everyDiagnosticWritesAReportWithItsSeventeenSections() {
        TestGame game = TestGame.load("server", "sodium=0.6.0", "iris=1.8.1", "create_better_fps=1.2");
        // The empty variant is plain callarel test; each reply opens with a started line and ends
        // with a completed line naming the report path.
        for (String variant : List.of("", " client", " server", " mods", " full")) {
            List<String> answers = game.command("callarel test" + variant);
            assertTrue(answers.getFirst().startsWith("Callarel diagnostic started. TEST_ID="), answers.toString());
            assertTrue(answers.getLast().startsWith("Callarel diagnostic completed. TEST_ID="), answers.toString());
            List<String> report = TestGame.lines(Path.of(answers.getLast().replaceFirst(".*Report path: ", "")));
            assertTrue(report.contains("STATUS: COMPLETED") && report.containsAll(SECTIONS), variant);
        }
        List<String> mods = game.report("callarel test mods");
        assertTrue(TestGame.section(mods, "2. MOD INVENTORY").containsAll(List.of("sodium sodium 0.6.0", "Iris: 1.8.1 (detected)")));
        assertTrue(TestGame.section(mods, "10. COMPATIBILITY").contains("Sodium: 0.6.0 (detected)"));
        assertTrue(TestGame.section(mods, "11. MOD INTERACTION ANALYSIS").contains("MOD: iris+createbetterfps"));
        List<String> plain = game.report("callarel test");
        // The plain test leaves shader mods UNKNOWN, and with no frame data on a server section 5
        // holds only NOT_AVAILABLE.
        assertTrue(TestGame.section(plain, "10. COMPATIBILITY").containsAll(List.of("Sodium: UNKNOWN", "Iris: UNKNOWN")));
        assertEquals(List.of("NOT_AVAILABLE"), TestGame.section(plain, "5. FRAME PERFORMANCE"));
    }

    @Test
    void cancelStopsTheRunningDiagnosticOrSaysNoneRuns() throws Exception {
        TestGame game = TestGame.load("server");
        // With nothing running, cancel answers with a single failure line.
        assertEquals(List.of("[FAILURE] No Callarel diagnostic is currently active."), game.command("callarel test cancel"));
        CountDownLatch entered = new CountDownLatch(1);
        CountDownLatch release = new CountDownLatch(1);
        // The installed provider blocks the running diagnostic until release opens, so the test
        // can act while it is mid-run; entered shows the run has reached it.
        FrameSnapshotProvider.install(() -> {
            entered.countDown();
            try {
                release.await(10, TimeUnit.SECONDS);
            } catch (InterruptedException ignored) {
            }
            return FrameTimeSnapshot.unavailable();
        });
        try {
            // Runs on another thread so this thread can issue commands while the diagnostic is
            // held.
            CompletableFuture<List<String>> running = CompletableFuture.supplyAsync(() -> game.command("callarel test client"));
            assertTrue(entered.await(5, TimeUnit.SECONDS));
            // A second test is refused while one runs, and cancel only requests the stop; the run
            // ends after the provider is released.
            assertEquals(List.of("[FAILURE] Callarel diagnostic already running. Use '/callarel test cancel' to stop."),
                    game.command("callarel test"));
            assertEquals(List.of("Callarel diagnostic cancellation requested. Cleaning up..."), game.command("callarel test cancel"));
            release.countDown();
            List<String> answers = running.get(10, TimeUnit.SECONDS);
            // The cancelled line is second to last, and the last line gives the partial report's
            // path.
            assertTrue(answers.get(answers.size() - 2).startsWith("Callarel diagnostic cancelled. TEST_ID="), answers.toString());
            List<String> partial = TestGame.lines(Path.of(answers.getLast().substring("Partial report: ".length())));
            assertTrue(partial.contains("STATUS: CANCELLED"), partial.toString());
        } finally {
            // Releasing again and restoring an unavailable provider keeps a failed assertion from
            // leaving later tests blocked.
            release.countDown();
            FrameSnapshotProvider.install(FrameTimeSnapshot::unavailable);
        }
    }

    @Test
    void reportNamesTheLatestReport() {
        TestGame game = TestGame.load("server");
        // Before any diagnostic there is no latest report; afterwards report names the same path
        // as the finished run.
        assertEquals(List.of("No Callarel report has been generated yet."), game.command("callarel report"));
        String closing = game.command("callarel test server").getLast();
        assertEquals(List.of("Latest Callarel report: " + closing.replaceFirst(".*Report path: ", "")), game.command("callarel report"));
    }

    @Test
    void profileCommandShowsAndSetsTheProfile() {
        TestGame game = TestGame.load("server");
        assertEquals(List.of("Callarel profile: BALANCED (effective: BALANCED)"), game.command("callarel profile"));
        // The lower-case name is accepted and echoed in upper case, and the effective profile
        // follows it.
        assertEquals(List.of("Callarel profile set to LAPTOP. Effective profile: LAPTOP"), game.command("callarel profile laptop"));
        assertEquals(List.of("Callarel profile: LAPTOP (effective: LAPTOP)"), game.command("callarel profile"));
        // An unknown profile or misspelt subcommand fails to parse, with the marker after the last
        // part that was accepted.
        assertTrue(game.command("callarel profile turbo").getFirst().endsWith("callarel profile <--[HERE]"));
        assertTrue(game.command("callarel tset").getFirst().endsWith("callarel <--[HERE]"));
    }

    @Test
    void benchmarkCommandsDriveTheController() {
        TestGame game = TestGame.load("server");
        // Stopping first makes status start from COMPLETE whatever earlier tests left running.
        game.command("callarel benchmark stop");
        assertTrue(game.command("callarel benchmark").getFirst().startsWith(
                "Callarel benchmark: {\"state\":\"COMPLETE\",\"scenario\":\"\",\"failure\":\"\",\"phase\":\"NONE\"}."));
        assertEquals(List.of("STARTED:SERVER_TRAVEL"), game.command("callarel benchmark start SERVER_TRAVEL"));
        assertEquals(List.of("BUSY:CONNECTING"), game.command("callarel benchmark start GENERAL_RENDER"));
        assertTrue(game.command("callarel benchmark status").getFirst().contains("\"state\":\"CONNECTING\",\"scenario\":\"server_travel\""));
        assertEquals(List.of("STOPPED"), game.command("callarel benchmark stop"));
        // Here start requires a scenario argument; without one it is an incomplete command.
        assertTrue(game.command("callarel benchmark start").getFirst().startsWith("Incomplete command"));
    }

    @Test
    void runIdExportsOneLinePerServerTick() {
        // The run id property is set only around load and cleared after it.
        System.setProperty("callarel.runId", "export-test");
        try {
            TestGame.load("server");
        } finally {
            System.clearProperty("callarel.runId");
        }
        TestGame.serverTicks(20, 1);
        List<String> lines = TestGame.lines(Path.of("callarel-report/benchmark-runtime/server-ticks-export-test.jsonl"));
        assertEquals("{\"runId\":\"export-test\",\"kind\":\"server-tick\"}", lines.getFirst());
        // One header line plus one nanosecond line for each of the 20 ticks gives 21 lines.
        assertEquals(21, lines.size());
        assertTrue(lines.stream().skip(1).allMatch(line -> line.matches("\\{\"runId\":\"export-test\",\"nanos\":\\d+}")), lines.toString());
    }

    @Test
    void publicCallsAnswerFromTickStateAndTheTickBudget() {
        Callarel mod = TestGame.load("server").mod();
        NeoForge.EVENT_BUS.post(new ServerTickEvent.Pre());
        // Within one tick CHUNK work gets eight permits; the ninth is refused, and AI work is
        // refused as well.
        for (int permit = 0; permit < 8; permit++) assertTrue(mod.allowOptionalServerWork(WorkloadCategory.CHUNK));
        assertFalse(mod.allowOptionalServerWork(WorkloadCategory.CHUNK));
        assertFalse(mod.allowOptionalServerWork(WorkloadCategory.AI));
        // Ending the tick and starting a new one grants CHUNK work again.
        NeoForge.EVENT_BUS.post(new ServerTickEvent.Post());
        NeoForge.EVENT_BUS.post(new ServerTickEvent.Pre());
        assertTrue(mod.allowOptionalServerWork(WorkloadCategory.CHUNK));
        NeoForge.EVENT_BUS.post(new ServerTickEvent.Post());
        assertEquals(DiagnosticWorkLevel.FULL, mod.diagnosticWorkLevel());

        TestGame.serverTicks(40, 80);
        // After 40 ticks of 80 ms the level reads REDUCED, then STOPPED on the next call, and
        // optional CHUNK work is refused in the following tick.
        assertEquals(DiagnosticWorkLevel.REDUCED, mod.diagnosticWorkLevel());
        assertEquals(DiagnosticWorkLevel.STOPPED, mod.diagnosticWorkLevel());
        NeoForge.EVENT_BUS.post(new ServerTickEvent.Pre());
        assertFalse(mod.allowOptionalServerWork(WorkloadCategory.CHUNK));
    }
}
