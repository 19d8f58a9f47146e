// Stand-in for a dedicated Minecraft server with Forge, run from its console: it loads one @Mod class as Forge
// does, ticks 20 times a second and, between ticks, runs console lines: "/command", "join NAME", "as NAME /command"
// (a joined player, not an operator, runs it) and "stop".
package net.minecraft.server;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.Style;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.server.ServerStartingEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.server.ServerLifecycleHooks;

public class StandInServer extends MinecraftServer {
    private final PrintStream out;
    private final CommandDispatcher<CommandSourceStack> dispatcher = new CommandDispatcher<>();
    private final CommandSourceStack console;
    private final Map<String, ServerPlayer> joinedBefore = new HashMap<>();

    public StandInServer(String modClass, PrintStream out) throws ReflectiveOperationException {
        this.out = out;
        this.console = new CommandSourceStack(message -> out.println(render(message)));
        Class<?> mod = Class.forName(modClass);
        if (!mod.isAnnotationPresent(Mod.class)) throw new IllegalArgumentException(modClass + " has no @Mod");
        mod.getConstructor().newInstance();
        ServerLifecycleHooks.setCurrentServer(this);
        MinecraftForge.EVENT_BUS.post(new RegisterCommandsEvent(dispatcher));
        // Only this start event is posted; Forge also posts ServerAboutToStartEvent before it and
        // ServerStartedEvent after it.
        MinecraftForge.EVENT_BUS.post(new ServerStartingEvent());
    }

    public void tick() {
        tickCount++;
        MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.START));
        MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.END));
    }

    /** Runs one console line; false when it stops the server. */
    public boolean runLine(String line) {
        if (line.equals("stop")) return false;
        if (line.startsWith("/")) {
            command(line.substring(1), console);
        } else if (line.startsWith("as ") && line.contains(" /")) {
            ServerPlayer player = joinedBefore.get(line.substring(3, line.indexOf(" /")));
            if (player == null) out.println("No player of that name has joined");
            else command(line.substring(line.indexOf(" /") + 2), new CommandSourceStack(player::m_213846_, player, 0));
        } else if (line.startsWith("join ")) {
            String name = line.substring(5).trim();
            // A repeated join reuses the same ServerPlayer and UUID, and nobody ever logs out;
            // Minecraft builds a new player object for each login and posts a logout event on
            // leaving.
            ServerPlayer player = joinedBefore.computeIfAbsent(name, n -> new ServerPlayer(this, n, UUID.randomUUID(),
                    message -> out.println("[" + n + "] " + render(message))));
            if (!m_6846_().m_11314_().contains(player)) m_6846_().m_11314_().add(player);
            MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(player));
        } else if (!line.isBlank()) {
            out.println("Unknown console line; use /command, join NAME, as NAME /command or stop");
        }
        return true;
    }

    private void command(String input, CommandSourceStack source) {
        try {
            dispatcher.execute(input, source);
        } catch (CommandSyntaxException e) {
            // Only the exception's message is shown; Minecraft also shows the typed input up to
            // where it failed.
            source.m_81352_(Component.m_237113_(e.getMessage()));
        }
    }

    /** The text of a component, with the URL and the hover text of each part beside its words. */
    static String render(Component component) {
        StringBuilder text = new StringBuilder(component.getText());
        Style style = component.m_7383_();
        if (style.clickEvent() != null) text.append(" <").append(style.clickEvent().value()).append('>');
        if (style.hoverEvent() != null) text.append(" (").append(render(style.hoverEvent().value())).append(')');
        for (Component sibling : component.m_7360_()) text.append(render(sibling));
        return text.toString();
    }

    public static void main(String[] args) throws Exception {
        StandInServer server = new StandInServer(args[0], System.out);
        BlockingQueue<String> lines = new LinkedBlockingQueue<>();
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in))) {
                for (String line; (line = in.readLine()) != null; ) lines.add(line);
            } catch (IOException ignored) {
            }
            lines.add("stop");
        });
        reader.setDaemon(true);
        reader.start();
        System.out.println("Server started; type /wwm ..., join NAME, as NAME /wwm ... or stop");
        long next = System.nanoTime();
        while (true) {
            // At most one queued line runs per tick; Minecraft's dedicated server runs every
            // waiting console line each tick.
            String line = lines.poll();
            if (line != null && !server.runLine(line)) return;
            server.tick();
            next += 50_000_000L;
            Thread.sleep(Math.max(0, (next - System.nanoTime()) / 1_000_000));
        }
    }
}
