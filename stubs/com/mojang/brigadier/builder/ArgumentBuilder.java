// Stand-in for Brigadier's ArgumentBuilder (Mojang's command library, not served by any registry here).
package com.mojang.brigadier.builder;

import com.mojang.brigadier.Command;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

/** A node of the command tree: its name, its command, and its children in the order they were added. */
public abstract class ArgumentBuilder<S, T extends ArgumentBuilder<S, T>> {
    private final String name;
    private final Map<String, ArgumentBuilder<S, ?>> children = new LinkedHashMap<>();
    private Command<S> command;

    protected ArgumentBuilder(String name) {
        this.name = name;
    }

    protected abstract T getThis();

    /** The word's value for this node, or null when the word does not fit it. */
    public abstract Object parse(String word);

    /** Adds a child; a child of the same name is merged, its command replaced and its children added. */
    public T then(ArgumentBuilder<S, ?> argument) {
        ArgumentBuilder<S, ?> existing = children.get(argument.name);
        if (existing == null) {
            children.put(argument.name, argument);
        } else {
            if (argument.command != null) existing.command = argument.command;
            argument.children.values().forEach(existing::then);
        }
        return getThis();
    }

    public T executes(Command<S> command) {
        this.command = command;
        return getThis();
    }

    public Command<S> getCommand() {
        return command;
    }

    public String name() {
        return name;
    }

    public Collection<ArgumentBuilder<S, ?>> children() {
        return children.values();
    }
}
