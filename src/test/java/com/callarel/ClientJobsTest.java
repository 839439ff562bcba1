/*
 * Loads one client with sodium reported at version 0.6.0 and checks its jobs: the startup log, the
 * settings screen, frame sampling and the adaptive engines for Create and rendering. Frames are
 * made by posting RenderFrameEvent.Post with a sleep after each, so the sleep sets the frame time.
 * The game and the live settings in CallarelSettingsRuntime are shared by all the tests, so the
 * frame tests apply the settings they need first.
 */
package com.callarel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.callarel.client.CallarelClientFrameEvents;
import com.callarel.config.CallarelSettings;
import com.callarel.config.CallarelSettingsRuntime;
import com.callarel.core.CallarelProfile;
import com.callarel.create.CreateRuntime;
import com.callarel.optimization.AdaptiveState;
import com.callarel.render.RenderRuntime;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.neoforged.neoforge.client.event.RenderFrameEvent;
import net.neoforged.neoforge.client.gui.IConfigScreenFactory;
import net.neoforged.neoforge.common.NeoForge;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The jobs of a client, started as the stand-in game starts the mod. */
class ClientJobsTest {
    private static TestGame game;

    @BeforeAll
    static void load() {
        game = TestGame.load("client", "sodium=0.6.0");
    }

    /**
     * Posts count frames and sleeps millis after each, so every frame lasts at least millis
     * milliseconds.
     */
    private static void frames(int count, long millis) {
        for (int i = 0; i < count; i++) {
            NeoForge.EVENT_BUS.post(new RenderFrameEvent.Post());
            TestGame.sleep(millis);
        }
    }

    /**
     * Builds the screen from the mod container's config screen factory and makes it the current
     * screen, so closing it can clear minecraft.screen.
     */
    private static Screen openConfigScreen() {
        Screen screen = game.game().container().getCustomExtension(IConfigScreenFactory.class).orElseThrow()
                .createScreen(game.game().container(), null);
        game.game().minecraft().setScreen(screen);
        return screen;
    }

    @Test
    void loadingOnTheClientLogsTheRuntimeProfile() {
        assertTrue(game.log().contains("Callarel initialized"), game.log());
        assertTrue(game.log().contains("side=CLIENT"), game.log());
        // Each tracked mod appears as name=version, with NOT_PRESENT for one that was not loaded.
        assertTrue(game.log().contains(",sodium=0.6.0,sodiumExtra=NOT_PRESENT,iris=NOT_PRESENT,"), game.log());
    }

    @Test
    void configScreenTogglesTheSettings() {
        CallarelSettings before = CallarelSettingsRuntime.current();
        Screen screen = openConfigScreen();
        List<Button> buttons = screen.children();
        assertEquals("Callarel Settings", screen.getTitle().getString());
        // Buttons 0 to 2 toggle the enabled, frame metrics and advanced flags in the screen's own
        // copy; the live settings stay as before until button 3 applies the copy and closes the
        // screen.
        buttons.get(0).onPress();
        buttons.get(1).onPress();
        buttons.get(2).onPress();
        assertEquals("Frame Metrics: " + (before.frameMetricsEnabled() ? "OFF" : "ON"), buttons.get(1).getMessage().getString());
        assertEquals(before, CallarelSettingsRuntime.current());
        buttons.get(3).onPress();
        CallarelSettings done = CallarelSettingsRuntime.current();
        assertEquals(List.of(!before.enabled(), !before.frameMetricsEnabled(), !before.advancedSettingsEnabled()),
                List.of(done.enabled(), done.frameMetricsEnabled(), done.advancedSettingsEnabled()));
        assertNull(game.game().minecraft().screen);

        // Toggling and then closing without button 3 discards the change.
        openConfigScreen().children().get(0).onPress();
        game.game().minecraft().screen.onClose();
        assertEquals(before.enabled(), CallarelSettingsRuntime.enabled());
        // The report's configuration section shows the value that button 3 applied.
        assertTrue(TestGame.section(game.report("callarel test client"), "3. CALLAREL CONFIGURATION")
                .contains("frameMetricsEnabled=" + done.frameMetricsEnabled()));
    }

    @Test
    void configScreenKeepsWhatItDoesNotShowAndDrawsItsTitleOverOneBackground() {
        // Applies settings that use all eight fields, including ones the screen does not show;
        // opening and closing the screen must leave every one of them unchanged.
        CallarelSettings custom = CallarelSettingsRuntime.apply(new CallarelSettings(true, true, true, true, 500, 600, 144, CallarelProfile.LAPTOP));
        Screen screen = openConfigScreen();
        List<String> drawn = new ArrayList<>();
        screen.render(new GuiGraphics() {
            @Override
            public void fill(int minX, int minY, int maxX, int maxY, int color) {
                drawn.add("background");
            }

            @Override
            public void drawCenteredString(Object font, Component text, int x, int y, int color) {
                drawn.add(text.getString());
            }
        }, 0, 0, 0F);
        // Each fill call counts as one background: exactly one is drawn, it comes first, and the
        // title is drawn last over it.
        assertEquals(1, Collections.frequency(drawn, "background"), drawn.toString());
        assertEquals(List.of("background", "Callarel Settings"), List.of(drawn.getFirst(), drawn.getLast()));
        screen.onClose();
        assertEquals(custom, CallarelSettingsRuntime.current());
    }

    @Test
    void framesAreMeasuredOnlyWhileFrameMetricsAreOn() {
        // SAFE_DEFAULTS leave frame metrics off, so 40 frames add no samples.
        CallarelSettingsRuntime.apply(CallarelSettings.SAFE_DEFAULTS);
        int before = CallarelClientFrameEvents.snapshot().sampleCount();
        frames(40, 2);
        assertEquals(before, CallarelClientFrameEvents.snapshot().sampleCount());

        CallarelSettingsRuntime.apply(new CallarelSettings(true, true, false, false, 240, 240));
        // With frame metrics on, 81 frames at one in four give about 20 samples; 19 to 21 is
        // accepted.
        frames(81, 2);
        List<String> frame = TestGame.section(game.report("callarel test client"), "5. FRAME PERFORMANCE");
        // The section lists FPS with two decimals first, P95 milliseconds with three decimals
        // fourth, and the running sample total last.
        assertTrue(frame.getFirst().matches("FPS: \\d+\\.\\d\\d"), frame.toString());
        assertTrue(frame.get(3).matches("P95 ms: \\d+\\.\\d{3}"), frame.toString());
        int sampled = Integer.parseInt(frame.getLast().substring("Samples: ".length())) - before;
        assertTrue(sampled >= 19 && sampled <= 21, "one frame in four is sampled: " + sampled);
    }

    @Test
    void slowFramesRaiseTheAdaptiveStateAndFastFramesRelaxIt() throws Exception {
        CallarelSettingsRuntime.apply(new CallarelSettings(true, true, false, false, 240, 240));
        // Five frames of at least 40 ms raise the Create engine to MODERATE or higher, and the
        // render engine must be in the same state.
        frames(5, 40);
        assertTrue(CreateRuntime.engine().state().compareTo(AdaptiveState.MODERATE) >= 0, CreateRuntime.engine().state().name());
        assertEquals(CreateRuntime.engine().state(), RenderRuntime.engine().state());
        // Then 1 ms frames are posted one at a time until both engines relax to NORMAL, within 5
        // s.
        assertTrue(TestGame.await(() -> {
            frames(1, 1);
            return CreateRuntime.engine().state() == AdaptiveState.NORMAL;
        }, 5_000));
        assertEquals(AdaptiveState.NORMAL, RenderRuntime.engine().state());
    }
}
