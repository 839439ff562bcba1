// Stand-in for Minecraft's GuiGraphics (the game is not served by any registry here): text goes to the console.
package net.minecraft.client.gui;

import net.minecraft.network.chat.Component;

public class GuiGraphics {
    public void drawCenteredString(Object font, Component text, int x, int y, int color) {
        System.out.println(text.getString());
    }
}
