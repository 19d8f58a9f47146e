// Stand-in for Minecraft's ServerPlayer: a player on the server, whose chat messages go to its connection.
package net.minecraft.server.level;

import java.util.UUID;
import java.util.function.Consumer;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.player.Player;

public class ServerPlayer extends Player {
    private final Consumer<Component> connection;

    public ServerPlayer(MinecraftServer server, String name, UUID uuid, Consumer<Component> connection) {
        super(server, name, uuid);
        this.connection = connection;
    }

    /** Sends a system chat message to this player. */
    public void m_213846_(Component message) { connection.accept(message); }
}
