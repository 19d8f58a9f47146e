/*
 * Broadcasts each configured timed message to every online player once per interval of N minutes,
 * driven by the Forge server tick event. ensureScheduled registers one listener instance on its
 * first call and clears the schedule. On each tick the listener polls FTMessageConfig for the
 * current timers, schedules new ones, sends due ones and forgets removed ones, all through the
 * shared nextTick map.
 */
package com.valvaza.ftmessage;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.server.ServerLifecycleHooks;

/** Server-tick scheduler for timed messages using ticks (20/sec). */
public final class TimedMessages {

    // Key = timer id, Value = next broadcast tick
    private static final Map<Integer, Long> nextTick = new HashMap<>();

    /** Call when deleting timer id (optional housekeeping). */
    public static void remove(int id) { nextTick.remove(id); }

    private TimedMessages() {}

    /**
     * Set after the first registration, so later ensureScheduled calls only reset the schedule.
     */
    private static boolean registered = false;

    /** Ticks per minute at 20 TPS */
    private static final int TICKS_PER_MIN = 20 * 60;

    

public static void ensureScheduled() {
    if (!registered) {
        MinecraftForge.EVENT_BUS.register(new TimedMessages());
        registered = true;
    }
    // Clearing makes every timer wait a full interval again, counted from the next tick that sees
    // it.
    nextTick.clear();
}

public static void cancelAll() {
    nextTick.clear();
}

@SubscribeEvent
    public void onServerTick(TickEvent.ServerTickEvent e) {
        // Only the END phase is handled, so each server tick is counted once.
        if (e.phase != TickEvent.Phase.END) return;

        // While this is disabled nothing is scheduled or cleaned up, so a timer whose due tick has
        // passed fires on the first tick after re-enabling.
        if (!FTMessageConfig.timedEnabled()) return;

        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        if (server == null) return;

        var root = FTMessageConfig.current();
        long now = server.m_129921_();

        // Schedule newly added timers and broadcast the due ones
        for (var en : root.timers.entrySet()) {
            int id = Integer.parseInt(en.getKey());
            int min = Math.max(1, en.getValue().minutes);
            long due = nextTick.getOrDefault(id, -1L);
            if (due == -1L) {
                // A timer seen for the first time waits one full interval: 5 minutes seen at tick
                // 1000 gives a due tick of 1000 + 5 × 1200 = 7000.
                nextTick.put(id, now + min * TICKS_PER_MIN);
                continue;
            }
            if (now >= due) {
                broadcastTimer(server, id);
                // The next due tick counts from the tick the timer actually fired, so a changed
                // minutes value only takes effect from this point.
                nextTick.put(id, now + min * TICKS_PER_MIN);
            }
        }

        // Drop timers that no longer exist
        nextTick.keySet().removeIf(activeId -> !root.timers.containsKey(String.valueOf(activeId)));
    }

    private static void broadcastTimer(MinecraftServer server, int id) {
        String raw = FTMessageConfig.getTimerText(id);
        // Empty text sends nothing, but the caller still reschedules the timer.
        if (raw == null || raw.isEmpty()) return;

        Map<String, String> links  = FTMessageConfig.getTimerLinks(id);
        Map<String, String> hovers = FTMessageConfig.getTimerHovers(id);

        for (ServerPlayer sp : server.m_6846_().m_11314_()) {
            // Each stored line goes out as its own chat message, with placeholders expanded per
            // player. This split drops trailing empty lines, unlike the one in MessageTemplate.
            for (String line : raw.split("(?:\\\\n|\\r?\\n)")) {
                sp.m_213846_(MessageTemplate.of(line).toComponentWithLinks(sp, links, hovers));
            }
        }
    }
}
