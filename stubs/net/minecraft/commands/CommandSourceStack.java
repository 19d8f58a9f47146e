// Stand-in for Minecraft's CommandSourceStack: who runs a command, at which permission level, and where its feedback goes.
package net.minecraft.commands;

import java.util.function.Consumer;
import java.util.function.Supplier;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

public class CommandSourceStack {
    /**
     * Success and failure feedback both end up here; broadcastToOps is ignored, whereas Minecraft
     * also informs operators.
     */
    private final Consumer<Component> output;
    private final ServerPlayer player;
    private final int permissionLevel;

    /** The server console, at the top permission level. */
    public CommandSourceStack(Consumer<Component> output) { this(output, null, 4); }

    public CommandSourceStack(Consumer<Component> output, ServerPlayer player, int permissionLevel) {
        this.output = output;
        this.player = player;
        this.permissionLevel = permissionLevel;
    }

    /** Success feedback. */
    public void m_288197_(Supplier<Component> message, boolean broadcastToOps) { output.accept(message.get()); }

    /** Failure feedback. */
    public void m_81352_(Component message) { output.accept(message); }

    /** The player running the command: none from the console. */
    public ServerPlayer m_230896_() { return player; }

    /** Whether the source has at least this permission level. */
    public boolean m_6761_(int level) { return permissionLevel >= level; }
}
