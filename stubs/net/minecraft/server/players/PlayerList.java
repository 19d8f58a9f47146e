// Stand-in for Minecraft's PlayerList: the players online.
package net.minecraft.server.players;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;

public class PlayerList {
    private final List<ServerPlayer> players = new ArrayList<>();

    public List<ServerPlayer> m_11314_() { return players; }

    /** The online player with this UUID, or null. */
    public ServerPlayer m_11259_(UUID uuid) {
        for (ServerPlayer player : players) {
            if (player.m_20148_().equals(uuid)) return player;
        }
        return null;
    }
}
