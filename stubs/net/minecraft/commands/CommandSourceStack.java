// Stand-in for Minecraft's CommandSourceStack (the game is not served by any registry here).
package net.minecraft.commands;

import java.util.function.Consumer;
import java.util.function.Supplier;

import net.minecraft.network.chat.Component;

/** Whoever typed the command; what the command sends back goes to the given output. */
public class CommandSourceStack {
    private final Consumer<String> output;

    public CommandSourceStack(Consumer<String> output) {
        this.output = output;
    }

    public void sendSuccess(Supplier<Component> message, boolean broadcastToOps) {
        // broadcastToOps is ignored; Minecraft also informs operators.
        output.accept(message.get().getString());
    }

    /** Failures are marked, as the game shows them in red. */
    public void sendFailure(Component message) {
        output.accept("[FAILURE] " + message.getString());
    }
}
