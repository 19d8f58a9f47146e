/*
 * Turns stored message text into a chat Component for a given player. toComponentWithLinks expands
 * player placeholders and splits the text into lines on a typed backslash-n or a real line break.
 * For each line, composeLine converts & codes to § codes and cuts configured words out as styled,
 * clickable pieces, then applyUrlDetection makes bare http or https URLs clickable. styleAt
 * rebuilds the colour and format a linked word should carry from the § codes before it. A template
 * holds only the raw string, so one instance can be rendered for many players.
 */
package com.valvaza.ftmessage;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.HoverEvent;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.Style;
import net.minecraft.network.chat.TextColor;
import net.minecraft.server.level.ServerPlayer;

public class MessageTemplate {

    /**
     * Never null; a null input becomes an empty string, which renders to an empty component.
     */
    private final String raw;

    public MessageTemplate(String raw) {
        this.raw = raw == null ? "" : raw;
    }

    public static MessageTemplate of(String text) {
        return new MessageTemplate(text);
    }

    public String raw() { return raw; }

    private String expandPlaceholders(ServerPlayer player) {
        String s = raw;
        if (player != null) {
            // Both {player} and %player% are replaced with the player's name string; without a
            // player, the placeholders stay literal.
            String name = player.m_7755_().getString();
            s = s.replace("{player}", name).replace("%player%", name);
        }
        return s;
    }

    /**
     * Converts every ampersand, so &a in the config becomes §a, and an ampersand not followed by a
     * code is converted too.
     */
    private static String toSectionCodes(String s) {
        return s == null ? "" : s.replace('&', '\u00A7');
    }

    public Component toComponent() {
        return toComponent(null);
    }

    public Component toComponent(ServerPlayer player) {
        return toComponentWithLinks(player, null, null);
    }

    /**
     * Full multiline support + Word & link support.
     * Preserves Minecraft § color/format codes.
     */
    public Component toComponentWithLinks(ServerPlayer player,
                                          Map<String, String> links,
                                          Map<String, String> hovers) {
        String s = expandPlaceholders(player);
        // Empty text short-circuits to an empty component.
        if (s.isEmpty()) return Component.m_237119_();

        // Splits on a typed backslash followed by n as well as on LF or CRLF. The limit of -1
        // keeps trailing empty pieces, so a trailing line break yields a final empty line.
        String[] parts = s.split("(?:\\\\n|\\r?\\n)", -1);
        MutableComponent out = Component.m_237119_();

        for (int i = 0; i < parts.length; i++) {
            // A newline goes between lines only, never before the first.
            if (i > 0) out.m_130946_("\n");
            Component withLinks = composeLine(parts[i], links, hovers);
            // Link words are composed before URL detection so the detection pass can leave them as
            // they are.
            out.m_7220_(applyUrlDetection(withLinks));
        }
        return out;
    }

    // -----------------------------------------------------------------
    // Word & link composer
    // -----------------------------------------------------------------

    private static Component composeLine(String line, Map<String, String> links, Map<String, String> hovers) {
        String src = toSectionCodes(line);
        // Without links the line becomes a single literal that still carries its § codes.
        if (links == null || links.isEmpty()) return Component.m_237113_(src);

        // Each link word contributes at most one hit, its first case-insensitive occurrence; later
        // occurrences of the same word stay plain.
        record Hit(int start, int end, String word) {}
        List<Hit> hits = new ArrayList<>();

        for (Map.Entry<String, String> e : links.entrySet()) {
            String word = e.getKey();
            if (word == null || word.isEmpty()) continue;
            int idx = indexOfIgnoreCase(src, word);
            if (idx >= 0) hits.add(new Hit(idx, idx + word.length(), word));
        }

        if (hits.isEmpty()) return Component.m_237113_(src);
        // Sorting by start lets one left-to-right pass copy the text between hits.
        hits.sort(Comparator.comparingInt(Hit::start));

        MutableComponent out = Component.m_237119_();
        int cursor = 0;

        for (Hit h : hits) {
            // Overlapping hits are dropped. With links for discord and cord in "Join discord",
            // both match, but discord starts first at 5 and ends at 12, so cord at 8 is skipped.
            if (h.start() < cursor) continue;
            if (h.start() > cursor) out.m_130946_(src.substring(cursor, h.start()));

            String chunk = src.substring(h.start(), h.end());
            // The URL and hover are looked up by the configured key. Matching ignores case, but
            // the displayed chunk keeps the casing from the message.
            String url = links.get(h.word());

            // The chunk is its own component, so it gets an explicit style rebuilt from the §
            // codes before it.
            Style active = styleAt(src, h.start());
            MutableComponent linkComp = Component.m_237113_(chunk).m_6270_(active);

            // An empty or missing URL leaves the word styled but not clickable.
            if (url != null && !url.isEmpty()) {
                linkComp = linkComp.m_6270_(
                        linkComp.m_7383_().m_131142_(new ClickEvent(ClickEvent.Action.OPEN_URL, url))
                );
            }

            // Optional hover
            if (hovers != null) {
                String hover = hovers.get(h.word());
                if (hover != null && !hover.isEmpty()) {
                    linkComp = linkComp.m_6270_(
                            linkComp.m_7383_().m_131144_(
                                    new HoverEvent(HoverEvent.Action.f_130831_, Component.m_237113_(toSectionCodes(hover)))
                            )
                    );
                }
            }

            // Every matched word gets the same m_131162_ flag that the §n code sets in styleAt,
            // whether or not it has a URL.
            linkComp = linkComp.m_6270_(linkComp.m_7383_().m_131162_(true));
            out.m_7220_(linkComp);

            cursor = h.end();
        }

        if (cursor < src.length()) out.m_130946_(src.substring(cursor));
        return out;
    }

    /**
     * Replays the § codes before the index. A colour code starts a fresh style with just that
     * colour, so §l§c gives plain red while §c§l gives red plus the l format. The codes l, m, n
     * and o add to the current style, r resets it, and unknown codes are ignored.
     */
    private static Style styleAt(String s, int indexExclusive) {
        Style st = Style.f_131099_;
        // Stopping one short of the index keeps charAt(i + 1) in range, so a § in the last
        // position, whose code letter would be the word's first character, is not read.
        for (int i = 0; i < indexExclusive - 1; i++) {
            if (s.charAt(i) == '\u00A7') {
                char code = Character.toLowerCase(s.charAt(i + 1));
                switch (code) {
                    case '0' -> st = Style.f_131099_.m_131148_(TextColor.m_131270_(ChatFormatting.BLACK));
                    case '1' -> st = Style.f_131099_.m_131148_(TextColor.m_131270_(ChatFormatting.DARK_BLUE));
                    case '2' -> st = Style.f_131099_.m_131148_(TextColor.m_131270_(ChatFormatting.DARK_GREEN));
                    case '3' -> st = Style.f_131099_.m_131148_(TextColor.m_131270_(ChatFormatting.DARK_AQUA));
                    case '4' -> st = Style.f_131099_.m_131148_(TextColor.m_131270_(ChatFormatting.DARK_RED));
                    case '5' -> st = Style.f_131099_.m_131148_(TextColor.m_131270_(ChatFormatting.DARK_PURPLE));
                    case '6' -> st = Style.f_131099_.m_131148_(TextColor.m_131270_(ChatFormatting.GOLD));
                    case '7' -> st = Style.f_131099_.m_131148_(TextColor.m_131270_(ChatFormatting.GRAY));
                    case '8' -> st = Style.f_131099_.m_131148_(TextColor.m_131270_(ChatFormatting.DARK_GRAY));
                    case '9' -> st = Style.f_131099_.m_131148_(TextColor.m_131270_(ChatFormatting.BLUE));
                    case 'a' -> st = Style.f_131099_.m_131148_(TextColor.m_131270_(ChatFormatting.GREEN));
                    case 'b' -> st = Style.f_131099_.m_131148_(TextColor.m_131270_(ChatFormatting.AQUA));
                    case 'c' -> st = Style.f_131099_.m_131148_(TextColor.m_131270_(ChatFormatting.RED));
                    case 'd' -> st = Style.f_131099_.m_131148_(TextColor.m_131270_(ChatFormatting.LIGHT_PURPLE));
                    case 'e' -> st = Style.f_131099_.m_131148_(TextColor.m_131270_(ChatFormatting.YELLOW));
                    case 'f' -> st = Style.f_131099_.m_131148_(TextColor.m_131270_(ChatFormatting.WHITE));
                    case 'l' -> st = st.m_131136_(true);
                    case 'm' -> st = st.m_178522_(true);
                    case 'n' -> st = st.m_131162_(true);
                    case 'o' -> st = st.m_131155_(true);
                    case 'r' -> st = Style.f_131099_;
                    default -> {}
                }
            }
        }
        return st;
    }

    private static int indexOfIgnoreCase(String hay, String needle) {
        // When the needle is longer than the text, max is negative, the loop never runs and -1 is
        // returned.
        int max = hay.length() - needle.length();
        for (int i = 0; i <= max; i++) {
            if (hay.regionMatches(true, i, needle, 0, needle.length())) return i;
        }
        return -1;
    }

    // -----------------------------------------------------------------
    // URL detection: clickable links for raw URLs (http/https)
    // -----------------------------------------------------------------

    // Safe character set for URLs. Note: allow ']' inside class safely.
    private static final Pattern URL = Pattern.compile(
            "(?i)\\bhttps?://[\\w\\-._~:/?#\\[\\]@!$&'()*+,;=%]+");

    /**
     * Flattens the line into top-level siblings. Siblings whose style returns a non-null m_131182_
     * are kept as they are. The text of every other sibling is split around URL matches, and each
     * match becomes its own component that opens that URL while keeping the sibling's style.
     */
    private static Component applyUrlDetection(Component in) {
        MutableComponent finalComp = Component.m_237119_();

        for (Component sib : in.m_7360_()) {
            Style st = sib.m_7383_();
            if (st != null && st.m_131182_() != null) {
                finalComp.m_7220_(sib);
                continue;
            }
            String s = sib.getString();
            Matcher m = URL.matcher(s);
            int last = 0;
            while (m.find()) {
                if (m.start() > last) {
                    finalComp.m_7220_(Component.m_237113_(s.substring(last, m.start())).m_6270_(st));
                }
                String url = m.group();
                finalComp.m_7220_(Component.m_237113_(url).m_6270_(
                        (st == null ? Style.f_131099_ : st).m_131142_(new ClickEvent(ClickEvent.Action.OPEN_URL, url))
                ));
                last = m.end();
            }
            if (last < s.length()) {
                finalComp.m_7220_(Component.m_237113_(s.substring(last)).m_6270_(st));
            }
        }

        // A line without links comes back from composeLine as one literal with no siblings, so the
        // loop adds nothing. This branch then scans the whole string, producing unstyled text and
        // plain clickable URLs.
        if (finalComp.m_7360_().isEmpty()) {
            String s = in.getString();
            Matcher m = URL.matcher(s);
            int last = 0;
            while (m.find()) {
                if (m.start() > last) finalComp.m_7220_(Component.m_237113_(s.substring(last, m.start())));
                String url = m.group();
                finalComp.m_7220_(Component.m_237113_(url).m_6270_(
                        Style.f_131099_.m_131142_(new ClickEvent(ClickEvent.Action.OPEN_URL, url))
                ));
                last = m.end();
            }
            if (last < s.length()) finalComp.m_7220_(Component.m_237113_(s.substring(last)));
        }

        return finalComp;
    }
}
