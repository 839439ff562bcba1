// Stand-in for Minecraft's chat Component (the game is not served by any registry here).
package net.minecraft.network.chat;

/** Plain text only. */
public final class Component {
    private final String text;

    private Component(String text) {
        this.text = text;
    }

    public static Component literal(String text) {
        return new Component(text);
    }

    public String getString() {
        return text;
    }
}
