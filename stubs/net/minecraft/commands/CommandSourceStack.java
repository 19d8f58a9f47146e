// Stand-in for Minecraft's CommandSourceStack: who runs a command, and where its feedback goes. The stand-in server runs commands from its console only.
package net.minecraft.commands;

import java.util.function.Consumer;
import java.util.function.Supplier;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

public class CommandSourceStack {
    private final Consumer<Component> output;

    public CommandSourceStack(Consumer<Component> output) { this.output = output; }

    /** Success feedback. */
    public void m_288197_(Supplier<Component> message, boolean broadcastToOps) { output.accept(message.get()); }

    /** Failure feedback. */
    public void m_81352_(Component message) { output.accept(message); }

    /** The player running the command: none from the console. */
    public ServerPlayer m_230896_() { return null; }
}
