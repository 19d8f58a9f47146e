// Stand-in for Minecraft's Style: the immutable look and events of a chat component; each with-member returns a changed copy.
package net.minecraft.network.chat;

public record Style(TextColor color, Boolean bold, Boolean italic, Boolean underlined, Boolean strikethrough,
                    ClickEvent clickEvent, HoverEvent hoverEvent) {
    public static final Style f_131099_ = new Style(null, null, null, null, null, null, null);

    public Style m_131148_(TextColor c) { return new Style(c, bold, italic, underlined, strikethrough, clickEvent, hoverEvent); }
    public Style m_131136_(Boolean b) { return new Style(color, b, italic, underlined, strikethrough, clickEvent, hoverEvent); }
    public Style m_131155_(Boolean i) { return new Style(color, bold, i, underlined, strikethrough, clickEvent, hoverEvent); }
    public Style m_131162_(Boolean u) { return new Style(color, bold, italic, u, strikethrough, clickEvent, hoverEvent); }
    public Style m_178522_(Boolean s) { return new Style(color, bold, italic, underlined, s, clickEvent, hoverEvent); }
    public Style m_131142_(ClickEvent e) { return new Style(color, bold, italic, underlined, strikethrough, e, hoverEvent); }
    public Style m_131144_(HoverEvent e) { return new Style(color, bold, italic, underlined, strikethrough, clickEvent, e); }

    public ClickEvent m_131182_() { return clickEvent; }
}
