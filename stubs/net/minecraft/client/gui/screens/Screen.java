// Stand-in for Minecraft's Screen (the game is not served by any registry here): buttons are listed, not drawn.
package net.minecraft.client.gui.screens;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.Component;

public abstract class Screen {
    protected final Component title;
    protected Minecraft minecraft;
    protected Object font;
    public int width;
    public int height;
    private final List<Button> buttons = new ArrayList<>();

    protected Screen(Component title) {
        this.title = title;
    }

    public Component getTitle() {
        return title;
    }

    /** Called by the game when the screen opens. */
    public final void init(Minecraft minecraft, int width, int height) {
        // Font is never set, unlike Minecraft, which takes it from the client.
        this.minecraft = minecraft;
        this.width = width;
        this.height = height;
        buttons.clear();
        init();
    }

    protected void init() {
    }

    protected <T extends Button> T addRenderableWidget(T widget) {
        buttons.add(widget);
        return widget;
    }

    public List<Button> children() {
        return List.copyOf(buttons);
    }

    /** Covers what lies behind the screen (the game blurs and darkens it). */
    public void renderBackground(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        graphics.fill(0, 0, width, height, 0xC0101010);
    }

    /**
     * Draws the background first, as the game's screens do, then each button's text, numbered
     * from 1 in the order they were added.
     */
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        renderBackground(graphics, mouseX, mouseY, partialTick);
        for (int i = 0; i < buttons.size(); i++) {
            Button button = buttons.get(i);
            graphics.drawCenteredString(font, Component.literal("[" + (i + 1) + "] " + button.getMessage().getString()), width / 2, button.y, 0xFFFFFF);
        }
    }

    /** Escape: closes the screen. */
    public void onClose() {
        minecraft.setScreen(null);
    }
}
