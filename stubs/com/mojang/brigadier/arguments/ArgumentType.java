// Stand-in for Brigadier's ArgumentType: turns the text of one argument into its value.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

public interface ArgumentType<T> {
    /** Parses one word of input, or the whole rest of the line when greedy() is true. */
    T parse(String text) throws CommandSyntaxException;

    /**
     * Brigadier has no greedy(), and its parse reads a StringReader.
     */
    default boolean greedy() { return false; }
}
