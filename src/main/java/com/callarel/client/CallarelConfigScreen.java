/*
 * Settings screen with three toggle buttons and a Done button. The constructor copies the enabled,
 * frame metrics and advanced settings flags from the current runtime settings; clicks flip only
 * these local copies and relabel the button. Closing by Done or by onClose builds new settings
 * from the copies plus the other current values, applies them and returns to the parent screen.
 */
package com.callarel.client;

import com.callarel.config.CallarelSettings;
import com.callarel.config.CallarelSettingsRuntime;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/** Settings screen toggling the Callarel options; changes are saved when it closes. */
public final class CallarelConfigScreen extends Screen {
    private final Screen parent;
    private boolean enabled;
    private boolean frameMetricsEnabled;
    private boolean advancedSettingsEnabled;

    public CallarelConfigScreen(Screen parent) {
        super(Component.literal("Callarel Settings"));
        this.parent = parent;
        // Copies are taken once here, so when init runs again on a resize, pending toggles survive
        // instead of being reloaded.
        CallarelSettings current = CallarelSettingsRuntime.current();
        this.enabled = current.enabled();
        this.frameMetricsEnabled = current.frameMetricsEnabled();
        this.advancedSettingsEnabled = current.advancedSettingsEnabled();
    }

    @Override
    protected void init() {
        // Buttons are 200 wide, so this centres them; rows sit 28 apart from y 50, and Done sits
        // 40 above the bottom edge.
        int x = this.width / 2 - 100;
        this.addRenderableWidget(Button.builder(label("General: Callarel", enabled), button -> {
            enabled = !enabled;
            button.setMessage(label("General: Callarel", enabled));
        }).bounds(x, 50, 200, 20).build());
        this.addRenderableWidget(Button.builder(label("Frame Metrics", frameMetricsEnabled), button -> {
            frameMetricsEnabled = !frameMetricsEnabled;
            button.setMessage(label("Frame Metrics", frameMetricsEnabled));
        }).bounds(x, 78, 200, 20).build());
        this.addRenderableWidget(Button.builder(label("Advanced Settings", advancedSettingsEnabled), button -> {
            advancedSettingsEnabled = !advancedSettingsEnabled;
            button.setMessage(label("Advanced Settings", advancedSettingsEnabled));
        }).bounds(x, 106, 200, 20).build());
        this.addRenderableWidget(Button.builder(Component.literal("Done"), button -> saveAndClose())
                .bounds(x, this.height - 40, 200, 20).build());
    }

    private void saveAndClose() {
        // Only the three toggles come from the screen; GPU metrics, both capacities, the FPS limit
        // and the profile keep what the current settings hold.
        CallarelSettings current = CallarelSettingsRuntime.current();
        // Settings are read again at save time, so values changed elsewhere in the untouched
        // fields while the screen was open are kept.
        CallarelSettingsRuntime.apply(new CallarelSettings(
                enabled, frameMetricsEnabled, current.gpuMetricsEnabled(), advancedSettingsEnabled,
                current.frameSampleCapacity(), current.serverSampleCapacity(),
                current.fpsLimit(), current.profile()));
        // onClose also routes here, so leaving the screen by any close path saves the toggles.
        this.minecraft.setScreen(parent);
    }

    private static Component label(String name, boolean active) {
        // For example, label("Frame Metrics", true) gives "Frame Metrics: ON".
        return Component.literal(name + ": " + (active ? "ON" : "OFF"));
    }

    @Override
    public void onClose() { saveAndClose(); }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // super draws the background and then the widgets; the title follows, so nothing covers it.
        super.render(graphics, mouseX, mouseY, partialTick);
        graphics.drawCenteredString(this.font, this.title, this.width / 2, 20, 0xFFFFFF);
    }
}
