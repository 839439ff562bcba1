// Stand-in for Brigadier's CommandDispatcher (Mojang's command library, not served by any registry here).
package com.mojang.brigadier;

import com.mojang.brigadier.builder.ArgumentBuilder;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.HashMap;
import java.util.Map;

/** Holds one tree of literal and argument nodes and runs typed lines through it. */
public class CommandDispatcher<S> {
    private final LiteralArgumentBuilder<S> root = LiteralArgumentBuilder.literal("");

    /** Merges the tree into the root; a root node of the same name gains the new children. */
    public void register(LiteralArgumentBuilder<S> command) {
        root.then(command);
    }

    /** Walks the words of the line down the tree and runs the command of the node it ends on. */
    public int execute(String input, S source) throws CommandSyntaxException {
        ArgumentBuilder<S, ?> node = root;
        Map<String, Object> arguments = new HashMap<>();
        int position = 0;
        for (String word : input.trim().split("\\s+")) {
            position = input.indexOf(word, position);
            ArgumentBuilder<S, ?> next = null;
            // The first child in insertion order that accepts the word is taken. Brigadier instead
            // prefers a matching literal over arguments.
            for (ArgumentBuilder<S, ?> child : node.children()) {
                Object value = child.parse(word);
                if (value != null) {
                    next = child;
                    arguments.put(child.name(), value);
                    break;
                }
            }
            if (next == null) {
                throw new CommandSyntaxException("Unknown or incorrect argument at position " + position + ": "
                        + input.substring(0, position) + "<--[HERE]");
            }
            node = next;
            position += word.length();
        }
        if (node.getCommand() == null) {
            throw new CommandSyntaxException("Incomplete command at position " + position + ": " + input + "<--[HERE]");
        }
        return node.getCommand().run(new CommandContext<>(source, arguments));
    }
}
