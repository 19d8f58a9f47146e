/*
 * Checks how MessageTemplate turns text into chat components: formatting codes carry onto
 * configured link words, raw URLs become clickable, and typed and real newlines both break lines.
 */
package com.valvaza.ftmessage;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import org.junit.jupiter.api.Test;

class MessageTemplateTest {

    /** The leaf parts of a rendered line, in order. */
    private static List<Component> parts(Component c) {
        List<Component> out = new ArrayList<>();
        // Parts without their own text are skipped, so empty containers take no index and part 1
        // is the first text after the leading one.
        if (!c.getText().isEmpty()) out.add(c);
        for (Component sibling : c.m_7360_()) out.addAll(parts(sibling));
        return out;
    }

    @Test
    void colourCodeBeforeALinkedWordIsCarriedOntoIt() {
        Component line = MessageTemplate.of("&aVisit our &lsite").toComponentWithLinks(null, Map.of("site", "https://example.com"), null);
        Component link = parts(line).get(1);
        assertEquals("site", link.getText());
        // &a gives green and &l bold; both reach the linked word, which is also underlined.
        assertEquals(ChatFormatting.GREEN, link.m_7383_().color().format());
        assertEquals(true, link.m_7383_().bold());
        assertEquals(true, link.m_7383_().underlined());
    }

    @Test
    void rawUrlsBecomeClickableAndAConfiguredLinkIsNotSplit() {
        Component line = MessageTemplate.of("See https://a.example/x or https://b.example now")
                .toComponentWithLinks(null, Map.of("https://b.example now", "https://c.example"), null);
        List<Component> parts = parts(line);
        assertEquals(List.of("See ", "https://a.example/x", " or ", "https://b.example now"),
                parts.stream().map(Component::getText).toList());
        assertEquals("https://a.example/x", parts.get(1).m_7383_().m_131182_().value());
        assertEquals("https://c.example", parts.get(3).m_7383_().m_131182_().value());
    }

    @Test
    void typedAndRealLineBreaksBothStartANewLine() {
        // The Java string holds a typed backslash-n and a real newline; both render as line
        // breaks.
        assertEquals("a\nb\nc", MessageTemplate.of("a\\nb\nc").toComponent().getString());
    }
}
