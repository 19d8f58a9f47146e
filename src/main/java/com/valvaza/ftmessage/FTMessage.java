/*
 * Mod entry point: it registers itself on the Forge event bus, adds the wwm commands, and calls
 * TimedMessages.ensureScheduled when timed messages are enabled, both at construction and at
 * server start. On login it picks the first-join or returning text using the ftmsg:firstSeen flag,
 * splits it into lines and queues them with a due tick. At the end of each server tick, due lines
 * go to players still online, and those players are flagged as seen.
 */
package com.valvaza.ftmessage;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.server.ServerStartingEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.server.ServerLifecycleHooks;

@Mod("ww_message")
public class FTMessage {
    public FTMessage() {
        MinecraftForge.EVENT_BUS.register(this);
        // Any Throwable from the config check or from scheduling is discarded here;
        // onServerStarting repeats the same check.
        try {
            if (FTMessageConfig.timedEnabled()) {
                TimedMessages.ensureScheduled();
            }
        } catch (Throwable ignored) {}
    }

    @SubscribeEvent
    public void onRegisterCommands(RegisterCommandsEvent e) {
        CommandRegistrar.register(e);
    }

    @SubscribeEvent
    public void onServerStarting(ServerStartingEvent e) {
        if (FTMessageConfig.timedEnabled()) {
            TimedMessages.ensureScheduled();
        }
    }

    // Queue of deferred welcome messages
    private static final List<WelcomeTask> pendingWelcomes = new ArrayList<>();
    private static final int WELCOME_DELAY_TICKS = 40; // 2s

    private static class WelcomeTask {
        final UUID playerId;
        final long dueTick;
        final String[] lines;
        WelcomeTask(UUID id, long due, String[] lines) {
            this.playerId = id;
            this.dueTick = due;
            this.lines = lines;
        }
    }

    @SubscribeEvent
    public void onServerTick(TickEvent.ServerTickEvent e) {
        // Only the END phase is handled, so the queue is processed once per tick.
        if (e.phase != TickEvent.Phase.END) return;
        if (pendingWelcomes.isEmpty()) return;

        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        if (server == null) return;

        long now = server.m_129921_();
        Iterator<WelcomeTask> it = pendingWelcomes.iterator();
        while (it.hasNext()) {
            WelcomeTask w = it.next();
            if (now < w.dueTick) continue;

            // For an offline player the lookup gives null: the task is still removed, but the flag
            // stays unset, so the next login counts as first again.
            ServerPlayer sp = server.m_6846_().m_11259_(w.playerId);
            if (sp != null) {
                for (String line : w.lines) {
                    sp.m_213846_(MessageTemplate.of(line)
                        .toComponentWithLinks(sp,
                            FTMessageConfig.getAllLinks(),
                            FTMessageConfig.getAllHovers()));
                }
                sp.getPersistentData().m_128379_("ftmsg:firstSeen", true);
            }
            it.remove();
        }
    }

    @SubscribeEvent
    public void onPlayerLogin(PlayerEvent.PlayerLoggedInEvent e) {
        if (!(e.getEntity() instanceof ServerPlayer sp)) return;

        boolean first = !sp.getPersistentData().m_128471_("ftmsg:firstSeen");
        String raw = first ? FTMessageConfig.getFirstJoinMessage()
                           : FTMessageConfig.getReturningMessage();
        // Empty text still sets the flag, so later logins use the returning text.
        if (raw == null || raw.isEmpty()) {
            sp.getPersistentData().m_128379_("ftmsg:firstSeen", true);
            return;
        }

        // With no limit, trailing empty pieces are dropped, so the welcome never ends in a blank
        // line.
        String[] lines = raw.split("(?:\\\\n|\\r?\\n)");
        MinecraftServer server = sp.m_20194_();
        // When there is no server, the due tick is simply 40.
        long due = (server == null ? 0L : server.m_129921_()) + WELCOME_DELAY_TICKS;
        pendingWelcomes.add(new WelcomeTask(sp.m_20148_(), due, lines));
    }
}
