/*
 * Checks the rules under the runtime jobs by building each component directly, with no game
 * loaded: frame-load hysteresis, adaptive escalation, settings bounds, profile name parsing,
 * diagnostic transitions, report path choice, mod id folding and Create update cadence.
 */
package com.callarel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.callarel.client.FrameLoadGovernor;
import com.callarel.command.CallarelProfileResolver;
import com.callarel.compatibility.CompatibilityAnalyzer;
import com.callarel.compatibility.CompatibilityRegistry;
import com.callarel.compatibility.ModInteraction;
import com.callarel.compatibility.ModInventory;
import com.callarel.compatibility.ModInventoryEntry;
import com.callarel.config.CallarelSettings;
import com.callarel.core.CallarelProfile;
import com.callarel.create.CreateCadenceAction;
import com.callarel.create.CreatePerformanceEngine;
import com.callarel.create.ScreenImportance;
import com.callarel.diagnostics.DiagnosticMode;
import com.callarel.diagnostics.DiagnosticRun;
import com.callarel.diagnostics.DiagnosticState;
import com.callarel.diagnostics.DiagnosticStateMachine;
import com.callarel.diagnostics.ReportPathResolver;
import com.callarel.optimization.AdaptiveController;
import com.callarel.optimization.AdaptiveState;
import com.callarel.optimization.OptimizationContext;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The rules under the jobs: thresholds, hysteresis, validation, state changes and lookups. */
class RulesTest {
    @Test
    void frameLoadGovernorProtectsAfterConsecutiveSlowFramesAndRecoversAfterFastOnes() {
        // Three slow frames in a row turn protection on and twelve fast ones in a row turn it off;
        // times are in nanoseconds, and frames exactly at 50 ms or 33 ms count as slow or fast.
        FrameLoadGovernor governor = new FrameLoadGovernor(3, 12, 50D, 33D);
        long slow = 50_000_000L, middle = 40_000_000L, fast = 33_000_000L;
        // The fast frame in third place breaks the slow run, so slow, slow, fast, slow, slow all
        // stay allowed.
        for (long frame : new long[] {slow, slow, fast, slow, slow}) assertTrue(governor.allowOptionalWork(frame));
        // The third consecutive slow frame switches protected mode on yet is itself still allowed.
        assertTrue(governor.allowOptionalWork(slow));
        assertTrue(governor.protectedMode());
        for (int i = 0; i < 11; i++) assertFalse(governor.allowOptionalWork(fast));
        // A 40 ms frame lies between the bounds and restarts the fast count, so 11 more fast
        // frames stay refused and only the twelfth after it is allowed.
        assertFalse(governor.allowOptionalWork(middle));
        for (int i = 0; i < 11; i++) assertFalse(governor.allowOptionalWork(fast));
        assertTrue(governor.allowOptionalWork(fast));
        assertThrows(IllegalArgumentException.class, () -> new FrameLoadGovernor(3, 12, 33D, 33D));
    }

    @Test
    void adaptiveControllerEscalatesAfterThreeSamplesAndRelaxesAfterFive() {
        AdaptiveController controller = new AdaptiveController(List.of());
        List<AdaptiveState> states = new ArrayList<>();
        double[][] samples = {{60, 0}, {60, 0}, {60, 0}, {5, 0}, {5, 0}, {5, 0}, {5, 0}, {5, 0}, {5, 80}, {5, 80}, {5, 80}};
        for (double[] sample : samples) {
            // Each sample is observed with the controller's current state in the context; the NaN
            // values and the flags stay fixed.
            states.add(controller.observe(new OptimizationContext(controller.state(), sample[0], sample[1], Double.NaN, Double.NaN,
                    true, true, true, false, false)));
        }
        AdaptiveState safe = AdaptiveState.SAFE, aggressive = AdaptiveState.AGGRESSIVE, normal = AdaptiveState.NORMAL;
        // Trace: the third 60 lifts SAFE to AGGRESSIVE, the fifth 5 in a row relaxes it to NORMAL,
        // and the third sample with 80 as second value jumps to EMERGENCY.
        assertEquals(List.of(safe, safe, aggressive, aggressive, aggressive, aggressive, aggressive, normal, normal, normal,
                AdaptiveState.EMERGENCY), states);
    }

    @Test
    void settingsOutsideTheirBoundsFallBackToSafeDefaultsWhole() {
        // One value out of range, 31, 2001 or 1001 here, replaces the whole settings object with
        // SAFE_DEFAULTS, not just that field.
        assertEquals(CallarelSettings.SAFE_DEFAULTS, CallarelSettings.safe(new CallarelSettings(false, true, false, false, 31, 240)));
        assertEquals(CallarelSettings.SAFE_DEFAULTS, CallarelSettings.safe(new CallarelSettings(false, true, false, false, 240, 2001)));
        assertEquals(CallarelSettings.SAFE_DEFAULTS, CallarelSettings.safe(new CallarelSettings(false, true, false, false, 240, 240, 1001)));
        // 32, 2000 and 1000 are inclusive edges and are kept as given.
        CallarelSettings edge = new CallarelSettings(false, true, false, true, 32, 2000, 1000);
        assertEquals(edge, CallarelSettings.safe(edge));
        // These two differ only in the fourth flag: false gives gpu metrics off, true gives them
        // on.
        assertFalse(CallarelSettings.safe(new CallarelSettings(true, true, true, false, 240, 240)).gpuMetricsEnabled());
        assertTrue(CallarelSettings.safe(new CallarelSettings(true, true, true, true, 240, 240)).gpuMetricsEnabled());
    }

    @Test
    void profileResolverFoldsAliasesAndFallsBackToBalanced() {
        List<String> names = Arrays.asList("Ultra-Low-End", "lowend", " LAPTOP ", "adaptive", "stability", "turbo", " ", null);
        // Names are trimmed and folded over case and hyphens, lowend and adaptive give LOW_END and
        // AUTO, and stability, unknown, blank or null names all give BALANCED.
        assertEquals(List.of(CallarelProfile.ULTRA_LOW_END, CallarelProfile.LOW_END, CallarelProfile.LAPTOP, CallarelProfile.AUTO,
                        CallarelProfile.BALANCED, CallarelProfile.BALANCED, CallarelProfile.BALANCED, CallarelProfile.BALANCED),
                names.stream().map(CallarelProfileResolver::parseProfile).toList());
    }

    @Test
    void diagnosticStateMachineAllowsOnlyListedTransitionsAndCancelEndsARun() {
        DiagnosticStateMachine machine = new DiagnosticStateMachine();
        // A new machine cannot go straight to BASELINE; repeating PREPARING is allowed, FAILED is
        // terminal and nothing leaves it.
        assertThrows(IllegalStateException.class, () -> machine.transition(DiagnosticState.BASELINE));
        machine.transition(DiagnosticState.PREPARING);
        machine.transition(DiagnosticState.PREPARING);
        machine.transition(DiagnosticState.BASELINE);
        machine.transition(DiagnosticState.FAILED);
        assertTrue(machine.isTerminal());
        assertThrows(IllegalStateException.class, () -> machine.transition(DiagnosticState.PREPARING));

        DiagnosticRun run = new DiagnosticRun("FX-test", DiagnosticMode.DEFAULT);
        // cancel succeeds once, moving the run to CANCELLED, and returns false when repeated.
        assertTrue(run.cancel());
        assertEquals(DiagnosticState.CANCELLED, run.state());
        assertTrue(run.isCancelled());
        assertFalse(run.cancel());
    }

    @Test
    void reportsGoToTheRuntimeRootOnlyWhenItIsADirectory(@TempDir Path root) throws Exception {
        Path fallback = root.resolve("fallback");
        // An existing directory is used with status RUNTIME_ROOT; a file or a null root gives the
        // fallback with FALLBACK, and a missing root with a null fallback throws
        // NullPointerException.
        assertEquals(new ReportPathResolver.ResolvedReportPath(root, "RUNTIME_ROOT"), ReportPathResolver.resolve(root, fallback));
        Path file = Files.createFile(root.resolve("file"));
        assertEquals(new ReportPathResolver.ResolvedReportPath(fallback, "FALLBACK"), ReportPathResolver.resolve(file, fallback));
        assertEquals("FALLBACK", ReportPathResolver.resolve(null, fallback).status());
        assertThrows(NullPointerException.class, () -> ReportPathResolver.resolve(root.resolve("missing"), null));
    }

    @Test
    void modIdSpellingsFoldIntoOneMod() {
        ModInventory inventory = new ModInventory(Stream.of("Sodium-Extra", "create", "create_better_fps", "createaddition", "iris")
                .map(id -> new ModInventoryEntry(id, id, id + "-1.0", List.of())).toList(), "VERIFIED_METADATA");
        CompatibilityRegistry registry = CompatibilityRegistry.capture(inventory);
        // Lookups by sodium_extra or sodium-extra find the entry listed as Sodium-Extra, which
        // runtimeId folds to the same spelling, and return its version as stored.
        assertEquals("Sodium-Extra-1.0", registry.version("sodium_extra"));
        assertTrue(registry.present("sodium-extra"));
        assertEquals("NOT_PRESENT", registry.version("sodium"));
        assertTrue(registry.presentFamily("sodiumextra") && registry.presentFamily("createbetterfps"));
        // Create add-ons are create_better_fps and createaddition; create itself is not among
        // them.
        assertEquals(List.of("create_better_fps", "createaddition"), registry.createAddons());

        List<ModInteraction> interactions = new CompatibilityAnalyzer().analyze(inventory);
        // Interactions name a single mod by its listed id and a pair by family ids joined with +,
        // and an unavailable inventory yields an entry named NONE first.
        assertEquals(List.of("Sodium-Extra", "iris", "iris+createbetterfps"), interactions.stream().map(ModInteraction::modId).toList());
        assertTrue(CompatibilityAnalyzer.matchesModId("sodium_extra", "SodiumExtra"));
        // Family ids must be equal, so sodium does not match sodium_extra.
        assertFalse(CompatibilityAnalyzer.matchesModId("sodium", "sodium_extra"));
        assertEquals("NONE", new CompatibilityAnalyzer().analyze(ModInventory.unavailable()).getFirst().modId());
    }

    @Test
    void createCadenceSlowsWithTheAdaptiveStateButKeepsImportantUpdates() {
        CreatePerformanceEngine engine = new CreatePerformanceEngine();
        // With the other arguments equal, the first argument gives HIGH at 4096 and MEDIUM at
        // 4225; a false second argument gives OFFSCREEN regardless of the third.
        assertEquals(ScreenImportance.HIGH, engine.classify(64 * 64, true, 0.04));
        assertEquals(ScreenImportance.MEDIUM, engine.classify(65 * 65, true, 0.04));
        assertEquals(ScreenImportance.LOW, engine.classify(10, true, 0.0));
        assertEquals(ScreenImportance.OFFSCREEN, engine.classify(10, false, 1.0));
        List<Integer> cadences = new ArrayList<>();
        for (AdaptiveState state : AdaptiveState.values()) {
            engine.setState(state);
            cadences.add(engine.cadence(ScreenImportance.LOW));
            cadences.add(engine.cadence(ScreenImportance.HIGH));
        }
        // Pairs per state in AdaptiveState's declared order: LOW's cadence goes 2, 2, 4, 8, 16,
        // while HIGH stays 1 for three states and then becomes 2 and 4.
        assertEquals(List.of(2, 1, 2, 1, 4, 1, 8, 2, 16, 4), cadences);
        engine.beginTick();
        // After the loop the engine is in the last declared state, where a HIGH update with 1 as
        // first argument is skipped but an offscreen one with true as last argument runs;
        // AGGRESSIVE lets that HIGH update through.
        assertFalse(engine.shouldPerformVisualUpdate(1, ScreenImportance.HIGH, false));
        assertTrue(engine.shouldPerformVisualUpdate(1, ScreenImportance.OFFSCREEN, true));
        engine.setState(AdaptiveState.AGGRESSIVE);
        assertTrue(engine.shouldPerformVisualUpdate(1, ScreenImportance.HIGH, false));

        AdaptiveController controller = new AdaptiveController(List.of(new CreateCadenceAction()));
        List<Boolean> rolledBack = new ArrayList<>();
        // CreateCadenceAction is rolled back on the first two evaluations and kept on the third,
        // once the controller's state slows the cadence.
        for (int sample = 0; sample < 3; sample++) {
            rolledBack.add(controller.evaluate(new OptimizationContext(controller.state(), 40, 0, Double.NaN, Double.NaN,
                    true, false, false, false, false)).rolledBack());
        }
        assertEquals(List.of(true, true, false), rolledBack, "kept only once the state slows the cadence");
    }
}
