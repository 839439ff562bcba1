// Stand-in for Brigadier's RequiredArgumentBuilder (Mojang's command library, not served by any registry here).
package com.mojang.brigadier.builder;

import com.mojang.brigadier.arguments.ArgumentType;

public class RequiredArgumentBuilder<S, T> extends ArgumentBuilder<S, RequiredArgumentBuilder<S, T>> {
    private final ArgumentType<T> type;

    private RequiredArgumentBuilder(String name, ArgumentType<T> type) {
        super(name);
        this.type = type;
    }

    public static <S, T> RequiredArgumentBuilder<S, T> argument(String name, ArgumentType<T> type) {
        return new RequiredArgumentBuilder<>(name, type);
    }

    @Override
    protected RequiredArgumentBuilder<S, T> getThis() {
        return this;
    }

    /**
     * Misfits give null here; Brigadier's ArgumentType parses a StringReader and throws.
     */
    @Override
    public Object parse(String word) {
        return type.parse(word);
    }
}
