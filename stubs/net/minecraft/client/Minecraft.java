// Stand-in for Minecraft's client (the game is not served by any registry here): no window, no renderer.
package net.minecraft.client;

import java.io.File;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.GameRenderer;

public class Minecraft {
    private static volatile Minecraft instance;

    public final File gameDirectory;
    public final GameRenderer gameRenderer = new GameRenderer();
    /** The world the player is in; null before joining one. */
    public volatile Object level;
    public volatile LocalPlayer player;
    public volatile Screen screen;
    public volatile boolean pause;

    public Minecraft(File gameDirectory) {
        this.gameDirectory = gameDirectory;
        instance = this;
    }

    /** The running client, or null on a dedicated server. */
    public static Minecraft getInstance() {
        return instance;
    }

    public boolean isPaused() {
        return pause;
    }

    /** Shows the screen at the game's default window size, or closes the open one when null. */
    public void setScreen(Screen screen) {
        // Null only closes; Minecraft opens its title screen outside a world.
        this.screen = screen;
        if (screen != null) screen.init(this, 854, 480);
    }
}
