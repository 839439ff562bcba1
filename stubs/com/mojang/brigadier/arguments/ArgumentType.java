// Stand-in for Brigadier's ArgumentType (Mojang's command library, not served by any registry here).
package com.mojang.brigadier.arguments;

/**
 * Takes one whole word and gives null on a mismatch; Brigadier's reads a StringReader and throws.
 */
public interface ArgumentType<T> {
    /** The word read as this type, or null when it is not one. */
    T parse(String word);
}
