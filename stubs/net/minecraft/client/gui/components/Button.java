// Stand-in for Minecraft's Button (the game is not served by any registry here).
package net.minecraft.client.gui.components;

import net.minecraft.network.chat.Component;

public class Button {
    private final OnPress onPress;
    private Component message;
    public final int y;

    private Button(Component message, OnPress onPress, int y) {
        this.message = message;
        this.onPress = onPress;
        this.y = y;
    }

    public static Builder builder(Component message, OnPress onPress) {
        return new Builder(message, onPress);
    }

    public Component getMessage() {
        return message;
    }

    public void setMessage(Component message) {
        this.message = message;
    }

    /** What a click does. */
    public void onPress() {
        onPress.onPress(this);
    }

    @FunctionalInterface
    public interface OnPress {
        void onPress(Button button);
    }

    public static final class Builder {
        private final Component message;
        private final OnPress onPress;
        private int y;

        private Builder(Component message, OnPress onPress) {
            this.message = message;
            this.onPress = onPress;
        }

        /**
         * Only y is kept, and x, width and height are ignored, unlike Minecraft's Button.Builder,
         * which stores all four as the button's bounds.
         */
        public Builder bounds(int x, int y, int width, int height) {
            this.y = y;
            return this;
        }

        public Button build() {
            return new Button(message, onPress, y);
        }
    }
}
