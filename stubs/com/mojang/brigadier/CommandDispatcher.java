// Stand-in for Brigadier's CommandDispatcher: holds the registered command trees and runs typed input through them.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.ArgumentBuilder;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CommandDispatcher<S> {
    private final List<ArgumentBuilder<S, ?>> roots = new ArrayList<>();

    /**
     * Returns nothing, unlike Brigadier, which returns the built LiteralCommandNode.
     */
    public void register(LiteralArgumentBuilder<S> command) {
        roots.add(command);
    }

    /** Walks the words of the input down the tree, a matching literal before any argument, and runs the node it ends on;
     *  a node whose requirement the source fails is not there for it. */
    public int execute(String input, S source) throws CommandSyntaxException {
        CommandSyntaxException incomplete = new CommandSyntaxException("Unknown or incomplete command: " + input);
        Map<String, Object> arguments = new HashMap<>();
        List<ArgumentBuilder<S, ?>> options = roots;
        ArgumentBuilder<S, ?> node = null;
        int pos = 0;
        while (node == null || pos < input.length()) {
            if (node != null) {
                options = node.getChildren();
                pos++; // the space after the previous word
            }
            String rest = input.substring(pos);
            String word = rest.split(" ", 2)[0];
            ArgumentBuilder<S, ?> next = null;
            options = options.stream().filter(child -> child.getRequirement().test(source)).toList();
            for (ArgumentBuilder<S, ?> child : options) {
                if (child instanceof LiteralArgumentBuilder<?> literal && literal.getLiteral().equals(word)) next = child;
            }
            CommandSyntaxException error = incomplete;
            for (ArgumentBuilder<S, ?> child : options) {
                if (next != null) break;
                // The first argument that parses wins; Brigadier tries each one and keeps the best
                // parse.
                if (!(child instanceof RequiredArgumentBuilder<?, ?> argument)) continue;
                String text = argument.getType().greedy() ? rest : word;
                try {
                    arguments.put(argument.getName(), argument.getType().parse(text));
                    next = child;
                    word = text;
                } catch (CommandSyntaxException e) {
                    error = e;
                }
            }
            if (next == null) throw error;
            node = next;
            pos += word.length();
        }
        if (node.getCommand() == null) throw incomplete;
        return node.getCommand().run(new CommandContext<>(source, arguments));
    }
}
