// Stand-in for Minecraft's GuiGraphics (the game is not served by any registry here): text, and a rule for each fill, go to the console.
package net.minecraft.client.gui;

import net.minecraft.network.chat.Component;

public class GuiGraphics {
    /** A filled rectangle: on the console, a rule. */
    public void fill(int minX, int minY, int maxX, int maxY, int color) {
        System.out.println("-".repeat(40));
    }

    public void drawCenteredString(Object font, Component text, int x, int y, int color) {
        // Font, position and colour are ignored.
        System.out.println(text.getString());
    }
}
