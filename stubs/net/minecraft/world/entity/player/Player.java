// Stand-in for Minecraft's Player: a named player entity with its UUID, its server and the persistent data Forge keeps with it.
package net.minecraft.world.entity.player;

import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;

public class Player {
    private final MinecraftServer server;
    private final String name;
    private final UUID uuid;
    private final CompoundTag persistentData = new CompoundTag();

    public Player(MinecraftServer server, String name, UUID uuid) {
        this.server = server;
        this.name = name;
        this.uuid = uuid;
    }

    public Component m_7755_() { return Component.m_237113_(name); }

    public UUID m_20148_() { return uuid; }

    public MinecraftServer m_20194_() { return server; }

    /**
     * Memory only; Forge persists it with the entity.
     */
    public CompoundTag getPersistentData() { return persistentData; }
}
