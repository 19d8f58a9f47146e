// Stand-in for Minecraft's MinecraftServer: its tick count and its player list.
package net.minecraft.server;

import net.minecraft.server.players.PlayerList;

public class MinecraftServer {
    private final PlayerList playerList = new PlayerList();
    protected int tickCount;

    public int m_129921_() { return tickCount; }

    public PlayerList m_6846_() { return playerList; }
}
