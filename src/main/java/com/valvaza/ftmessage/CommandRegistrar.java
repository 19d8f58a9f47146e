/*
 * Builds the Brigadier command tree rooted at "wwm" and registers it. The handlers edit message
 * settings held by FTMessageConfig, and in the timed branch they also call into TimedMessages.
 * Each leaf reads its arguments from the context, calls an FTMessageConfig setter or getter, and
 * replies through m_288197_. Replies pass true for changes and false for read-only output such as
 * status, list, show and debug. The first-join, returning and per-timer branches follow the same
 * set, addline, clear, link, hover and show pattern. All three show commands end in showText,
 * which splits the stored text into lines and renders each one through MessageTemplate with link
 * and hover maps.
 */
package com.valvaza.ftmessage;

import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;

import java.util.Map;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.RegisterCommandsEvent;

public final class CommandRegistrar {

    /**
     * The whole tree is added in a single dispatcher call, so every subcommand becomes available
     * together when the registration event fires.
     */
    public static void register(RegisterCommandsEvent evt) {
        evt.getDispatcher().register(buildRoot());
    }

    public static LiteralArgumentBuilder<CommandSourceStack> buildRoot() {
        // A requires check on the root applies to every node beneath it, so a source that fails
        // m_6761_(2) can run none of the subcommands, read-only ones included.
        return Commands.m_82127_("wwm")
            .requires(src -> src.m_6761_(2))
            // ===== First-join message editor + links + hovers =====
            .then(Commands.m_82127_("first")
                .then(Commands.m_82127_("set")
                    .then(Commands.m_82129_("text", StringArgumentType.greedyString())
                        .executes(ctx -> {
                            // greedyString consumes the rest of the input, spaces included, so
                            // text must be the last argument in its branch. This leaf hands the
                            // whole text to setFirstJoinMessage, while addline below passes it to
                            // appendFirstJoinLine.
                            FTMessageConfig.setFirstJoinMessage(StringArgumentType.getString(ctx, "text"));
                            // The reply is built inside a supplier. The true flag is used on every
                            // command that changes state; status, list, show and debug pass false.
                            ctx.getSource().m_288197_(() -> Component.m_237113_("First-join message set."), true);
                            return 1;
                        })))
                .then(Commands.m_82127_("addline")
                    .then(Commands.m_82129_("text", StringArgumentType.greedyString())
                        .executes(ctx -> {
                            FTMessageConfig.appendFirstJoinLine(StringArgumentType.getString(ctx, "text"));
                            ctx.getSource().m_288197_(() -> Component.m_237113_("Line added to first-join message."), true);
                            return 1;
                        })))
                .then(Commands.m_82127_("clear")
                    .executes(ctx -> {
                        FTMessageConfig.clearFirstJoin();
                        ctx.getSource().m_288197_(() -> Component.m_237113_("First-join message cleared."), true);
                        return 1;
                    }))
                .then(Commands.m_82127_("link")
                    .then(Commands.m_82129_("name", StringArgumentType.word())
                        .then(Commands.m_82129_("url", StringArgumentType.greedyString())
                            .executes(ctx -> {
                                FTMessageConfig.setFirstLink(
                                    StringArgumentType.getString(ctx, "name"),
                                    StringArgumentType.getString(ctx, "url")
                                );
                                // Here the name is read from the context again inside the
                                // supplier, whereas the timer handlers read it into a local first;
                                // both give the same string.
                                ctx.getSource().m_288197_(() ->
                                    Component.m_237113_("First-join link set for " + StringArgumentType.getString(ctx, "name") + "."), true);
                                return 1;
                            }))))
                .then(Commands.m_82127_("hover")
                    .then(Commands.m_82129_("name", StringArgumentType.word())
                        .then(Commands.m_82129_("text", StringArgumentType.greedyString())
                            .executes(ctx -> {
                                FTMessageConfig.setFirstHover(
                                    StringArgumentType.getString(ctx, "name"),
                                    StringArgumentType.getString(ctx, "text")
                                );
                                ctx.getSource().m_288197_(() ->
                                    Component.m_237113_("First-join hover set for " + StringArgumentType.getString(ctx, "name") + "."), true);
                                return 1;
                            }))))
                .then(Commands.m_82127_("show")
                    .executes(ctx -> {
                        // Rendering uses the maps from getAllLinks and getAllHovers. The returning
                        // show and the login welcome in FTMessage pass those same two maps.
                        showText(ctx.getSource(), "First-join",
                                FTMessageConfig.getFirstJoinMessage(),
                                FTMessageConfig.getAllLinks(),
                                FTMessageConfig.getAllHovers());
                        return 1;
                    })))
            // ===== Returning-join message editor + links + hovers =====
            .then(Commands.m_82127_("returning")
                .then(Commands.m_82127_("set")
                    .then(Commands.m_82129_("text", StringArgumentType.greedyString())
                        .executes(ctx -> {
                            FTMessageConfig.setReturningMessage(StringArgumentType.getString(ctx, "text"));
                            ctx.getSource().m_288197_(() -> Component.m_237113_("Returning message set."), true);
                            return 1;
                        })))
                .then(Commands.m_82127_("addline")
                    .then(Commands.m_82129_("text", StringArgumentType.greedyString())
                        .executes(ctx -> {
                            FTMessageConfig.appendReturningLine(StringArgumentType.getString(ctx, "text"));
                            ctx.getSource().m_288197_(() -> Component.m_237113_("Line added to returning message."), true);
                            return 1;
                        })))
                .then(Commands.m_82127_("clear")
                    .executes(ctx -> {
                        FTMessageConfig.clearReturning();
                        ctx.getSource().m_288197_(() -> Component.m_237113_("Returning message cleared."), true);
                        return 1;
                    }))
                .then(Commands.m_82127_("link")
                    .then(Commands.m_82129_("name", StringArgumentType.word())
                        .then(Commands.m_82129_("url", StringArgumentType.greedyString())
                            .executes(ctx -> {
                                FTMessageConfig.setReturningLink(
                                    StringArgumentType.getString(ctx, "name"),
                                    StringArgumentType.getString(ctx, "url")
                                );
                                ctx.getSource().m_288197_(() ->
                                    Component.m_237113_("Returning link set for " + StringArgumentType.getString(ctx, "name") + "."), true);
                                return 1;
                            }))))
                .then(Commands.m_82127_("hover")
                    .then(Commands.m_82129_("name", StringArgumentType.word())
                        .then(Commands.m_82129_("text", StringArgumentType.greedyString())
                            .executes(ctx -> {
                                FTMessageConfig.setReturningHover(
                                    StringArgumentType.getString(ctx, "name"),
                                    StringArgumentType.getString(ctx, "text")
                                );
                                ctx.getSource().m_288197_(() ->
                                    Component.m_237113_("Returning hover set for " + StringArgumentType.getString(ctx, "name") + "."), true);
                                return 1;
                            }))))
                .then(Commands.m_82127_("show")
                    .executes(ctx -> {
                        // Same rendering path as first show: only the label and the message text
                        // differ, and the shared link and hover maps are passed again.
                        showText(ctx.getSource(), "Returning",
                                FTMessageConfig.getReturningMessage(),
                                FTMessageConfig.getAllLinks(),
                                FTMessageConfig.getAllHovers());
                        return 1;
                    })))
            // ===== Timed broadcasts =====
            .then(Commands.m_82127_("timed")
                .then(Commands.m_82127_("on")
                    .executes(ctx -> {
                        // The flag is stored first, then ensureScheduled is called. The off branch
                        // mirrors this order with setTimedEnabled(false) followed by cancelAll.
                        FTMessageConfig.setTimedEnabled(true);
                        TimedMessages.ensureScheduled();
                        ctx.getSource().m_288197_(() -> Component.m_237113_("Timed messages: ON"), true);
                        return 1;
                    }))
                .then(Commands.m_82127_("off")
                    .executes(ctx -> {
                        FTMessageConfig.setTimedEnabled(false);
                        TimedMessages.cancelAll();
                        ctx.getSource().m_288197_(() -> Component.m_237113_("Timed messages: OFF"), true);
                        return 1;
                    }))
                .then(Commands.m_82127_("status")
                    .executes(ctx -> {
                        // Status only reads the flag: nothing is written and no TimedMessages call
                        // is made.
                        boolean en = FTMessageConfig.timedEnabled();
                        ctx.getSource().m_288197_(() -> Component.m_237113_("Timed messages: " + (en ? "ON" : "OFF")), false);
                        return 1;
                    }))
                .then(Commands.m_82127_("add")
                    .then(Commands.m_82129_("minutes", IntegerArgumentType.integer(1))
                        .then(Commands.m_82129_("text", StringArgumentType.greedyString())
                            .executes(ctx -> {
                                int minutes = IntegerArgumentType.getInteger(ctx, "minutes");
                                String text = StringArgumentType.getString(ctx, "text");
                                // addTimer returns the numeric id that list prints and that the id
                                // branch further down expects. ensureScheduled is then called, as
                                // it is after on and after a minutes change.
                                int id = FTMessageConfig.addTimer(minutes, text);
                                TimedMessages.ensureScheduled();
                                String msg = "Added timer #" + id + " every " + minutes + "m.";
                                ctx.getSource().m_288197_(() -> Component.m_237113_(msg), true);
                                return 1;
                            }))))
                .then(Commands.m_82127_("list")
                    .executes(ctx -> {
                        // Timers live in root.timers under string keys, and each key is turned
                        // back into an int for getTimerText. A key that is not a decimal number
                        // would make parseInt throw and end the listing early.
                        FTMessageConfig.Root root = FTMessageConfig.current();
                        if (root.timers.isEmpty()) {
                            ctx.getSource().m_288197_(() -> Component.m_237113_("No timers configured."), false);
                        } else {
                            for (Map.Entry<String, FTMessageConfig.TimedMessage> e : root.timers.entrySet()) {
                                String id = e.getKey();
                                FTMessageConfig.TimedMessage tm = e.getValue();
                                String firstLine = FTMessageConfig.getTimerText(Integer.parseInt(id));
                                // The pattern matches either a typed backslash followed by n, or a
                                // real line break with an optional carriage return. Limit 2 stops
                                // at the first match, so text typed as Welcome\nRules lists only
                                // "Welcome".
                                firstLine = firstLine.split("(?:\\\\n|\\r?\\n)", 2)[0];
                                // A first line longer than 80 characters is cut to 80 plus an
                                // ellipsis, so a 100-character line shows its first 80 characters
                                // followed by the ellipsis.
                                if (firstLine.length() > 80) firstLine = firstLine.substring(0, 80) + "…";
                                String line = "#" + id + " — every " + tm.minutes + "m — " + firstLine;
                                ctx.getSource().m_288197_(() -> Component.m_237113_(line), false);
                            }
                        }
                        return 1;
                    }))
                .then(Commands.m_82127_("remove")
                    .then(Commands.m_82129_("id", IntegerArgumentType.integer(0))
                        .executes(ctx -> {
                            int id = IntegerArgumentType.getInteger(ctx, "id");
                            boolean ok;
                            // Any exception from removeTimer is handled like a missing id, so the
                            // reply is "No such timer" rather than a command error.
                            try { ok = FTMessageConfig.removeTimer(id); } catch (Exception ex) { ok = false; }
                            // TimedMessages.remove runs whether or not the config held the id.
                            // Only a confirmed removal then calls cancelAll and ensureScheduled,
                            // in that order.
                            TimedMessages.remove(id);
                            if (ok) { TimedMessages.cancelAll(); TimedMessages.ensureScheduled(); }
                            // The reply goes out with true on both outcomes, and the command
                            // returns 1 even when no timer was found.
                            String msg = ok ? "Removed timer #" + id : "No such timer #" + id;
                            ctx.getSource().m_288197_(() -> Component.m_237113_(msg), true);
                            return 1;
                        })))
                .then(Commands.m_82129_("id", IntegerArgumentType.integer(0))
                    .then(Commands.m_82127_("minutes")
                        .then(Commands.m_82129_("value", IntegerArgumentType.integer(1))
                            .executes(ctx -> {
                                int id = IntegerArgumentType.getInteger(ctx, "id");
                                int v = IntegerArgumentType.getInteger(ctx, "value");
                                // Every branch under the id checks hasTimer before writing, so an
                                // unknown id leaves the config untouched, sends the error through
                                // m_81352_ and returns 0.
                                if (!FTMessageConfig.hasTimer(id)) {
                                    ctx.getSource().m_81352_(Component.m_237113_("No such timer #" + id));
                                    return 0;
                                }
                                // Minutes is the only id branch that calls ensureScheduled after
                                // its write; set, addline, link and hover change only the config.
                                FTMessageConfig.setTimerMinutes(id, v);
                                TimedMessages.ensureScheduled();
                                String msg = "Timer #" + id + " set to every " + v + "m.";
                                ctx.getSource().m_288197_(() -> Component.m_237113_(msg), true);
                                return 1;
                            })))
                    .then(Commands.m_82127_("set")
                        .then(Commands.m_82129_("text", StringArgumentType.greedyString())
                            .executes(ctx -> {
                                int id = IntegerArgumentType.getInteger(ctx, "id");
                                if (!FTMessageConfig.hasTimer(id)) {
                                    ctx.getSource().m_81352_(Component.m_237113_("No such timer #" + id));
                                    return 0;
                                }
                                // Replaces the timer's text through setTimerText. Nothing in
                                // TimedMessages is called afterwards.
                                FTMessageConfig.setTimerText(id, StringArgumentType.getString(ctx, "text"));
                                String msg = "Timer #" + id + " message set.";
                                ctx.getSource().m_288197_(() -> Component.m_237113_(msg), true);
                                return 1;
                            })))
                    .then(Commands.m_82127_("addline")
                        .then(Commands.m_82129_("text", StringArgumentType.greedyString())
                            .executes(ctx -> {
                                int id = IntegerArgumentType.getInteger(ctx, "id");
                                if (!FTMessageConfig.hasTimer(id)) {
                                    ctx.getSource().m_81352_(Component.m_237113_("No such timer #" + id));
                                    return 0;
                                }
                                // Appends through appendTimerLine; the id was checked just above,
                                // so the call never sees an unknown id from this path.
                                FTMessageConfig.appendTimerLine(id, StringArgumentType.getString(ctx, "text"));
                                String msg = "Line added to timer #" + id + ".";
                                ctx.getSource().m_288197_(() -> Component.m_237113_(msg), true);
                                return 1;
                            })))
                    .then(Commands.m_82127_("clear")
                        .executes(ctx -> {
                            int id = IntegerArgumentType.getInteger(ctx, "id");
                            // Clear is the only id branch that calls TimedMessages.remove. It does
                            // so on the not-found path too, before returning 0.
                            if (!FTMessageConfig.hasTimer(id)) {
                                ctx.getSource().m_81352_(Component.m_237113_("No such timer #" + id));
                                TimedMessages.remove(id);
                                return 0;
                            }
                            // For a known id, the config is cleared first and the TimedMessages
                            // entry is removed second.
                            FTMessageConfig.clearTimer(id);
                            TimedMessages.remove(id);
                            String msg = "Timer #" + id + " cleared.";
                            ctx.getSource().m_288197_(() -> Component.m_237113_(msg), true);
                            return 1;
                        }))
                    .then(Commands.m_82127_("show")
                        .executes(ctx -> {
                            int id = IntegerArgumentType.getInteger(ctx, "id");
                            if (!FTMessageConfig.hasTimer(id)) {
                                ctx.getSource().m_81352_(Component.m_237113_("No such timer #" + id));
                                return 0;
                            }
                            // Unlike the first-join and returning show commands, this one passes
                            // the timer's own maps from getTimerLinks and getTimerHovers.
                            String raw = FTMessageConfig.getTimerText(id);
                            showText(ctx.getSource(), "Timer #" + id, raw,
                                     FTMessageConfig.getTimerLinks(id),
                                     FTMessageConfig.getTimerHovers(id));
                            return 1;
                        }))
                    .then(Commands.m_82127_("link")
                        .then(Commands.m_82129_("name", StringArgumentType.word())
                            .then(Commands.m_82129_("url", StringArgumentType.greedyString())
                                .executes(ctx -> {
                                    int id = IntegerArgumentType.getInteger(ctx, "id");
                                    if (!FTMessageConfig.hasTimer(id)) {
                                        ctx.getSource().m_81352_(Component.m_237113_("No such timer #" + id));
                                        return 0;
                                    }
                                    String name = StringArgumentType.getString(ctx, "name");
                                    String url  = StringArgumentType.getString(ctx, "url");
                                    // The name is a single word and the url takes the rest of the
                                    // line, as in the first-join link branch.
                                    FTMessageConfig.setTimerLink(id, name, url);
                                    String msg = "Timer #" + id + " link set for " + name + ".";
                                    ctx.getSource().m_288197_(() -> Component.m_237113_(msg), true);
                                    return 1;
                                }))))
                    .then(Commands.m_82127_("hover")
                        .then(Commands.m_82129_("name", StringArgumentType.word())
                            .then(Commands.m_82129_("text", StringArgumentType.greedyString())
                                .executes(ctx -> {
                                    int id = IntegerArgumentType.getInteger(ctx, "id");
                                    if (!FTMessageConfig.hasTimer(id)) {
                                        ctx.getSource().m_81352_(Component.m_237113_("No such timer #" + id));
                                        return 0;
                                    }
                                    String name = StringArgumentType.getString(ctx, "name");
                                    String text = StringArgumentType.getString(ctx, "text");
                                    // Hover text is greedy, so it may contain spaces; it is stored
                                    // under the given name for this timer only.
                                    FTMessageConfig.setTimerHover(id, name, text);
                                    String msg = "Timer #" + id + " hover set for " + name + ".";
                                    ctx.getSource().m_288197_(() -> Component.m_237113_(msg), true);
                                    return 1;
                                }))))))
            .then(Commands.m_82127_("debug")
                .then(Commands.m_82127_("config")
                    .executes(ctx -> {
                        // Debug prints both join texts via FTMessageConfig.raw and each timer's
                        // first line, all with false so the output is not marked as a change.
                        CommandSourceStack src = ctx.getSource();
                        src.m_288197_(() -> Component.m_237113_("Raw firstJoinMessage: " + FTMessageConfig.raw("firstJoinMessage")), false);
                        src.m_288197_(() -> Component.m_237113_("Raw returningMessage: " + FTMessageConfig.raw("returningMessage")), false);
                        FTMessageConfig.Root root = FTMessageConfig.current();
                        if (root.timers.isEmpty()) {
                            src.m_288197_(() -> Component.m_237113_("Timers: <none>"), false);
                        } else {
                            // Same loop as list, including the parseInt on each key, but the first
                            // line is cut at 120 characters instead of 80.
                            for (Map.Entry<String, FTMessageConfig.TimedMessage> e : root.timers.entrySet()) {
                                String id = e.getKey();
                                String msg = FTMessageConfig.getTimerText(Integer.parseInt(id));
                                // Uses the same split as list: only the text before the first
                                // typed or real line break is kept.
                                msg = msg.split("(?:\\\\n|\\r?\\n)", 2)[0];
                                if (msg.length() > 120) msg = msg.substring(0, 120) + "…";
                                String line = "Timer #" + id + " — every " + e.getValue().minutes + "m — " + msg;
                                src.m_288197_(() -> Component.m_237113_(line), false);
                            }
                        }
                        return 1;
                    })));
    }

    // Prints a label line, then each message line rendered with its clickable/hover segments
    private static void showText(CommandSourceStack src, String label, String raw, Map<String,String> links, Map<String,String> hovers) {
        // sp is passed unchanged into every toComponentWithLinks call below, so rendering receives
        // the command's player, or null.
        ServerPlayer sp = src.m_230896_(); // may be null for console
        // Null and empty text both produce one notice and no label line.
        if (raw == null || raw.isEmpty()) {
            src.m_288197_(() -> Component.m_237113_(label + " message is empty."), false);
            return;
        }
        src.m_288197_(() -> Component.m_237113_(label + " message:"), false);
        // Limit -1 keeps trailing and consecutive empty pieces, so text typed as a\n prints "a"
        // and then a blank line. The login path in FTMessage splits without a limit and drops such
        // trailing blanks.
        String[] lines = raw.split("(?:\\\\n|\\r?\\n)", -1);
        for (String line : lines) {
            // Every piece, blank ones included, is rendered on its own with the full link and
            // hover maps.
            src.m_288197_(() -> MessageTemplate.of(line).toComponentWithLinks(sp, links, hovers), false);
        }
    }
}
