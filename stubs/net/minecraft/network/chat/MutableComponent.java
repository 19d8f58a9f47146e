// Stand-in for Minecraft's MutableComponent: a Component whose style can be set and to which siblings are appended.
package net.minecraft.network.chat;

import java.util.ArrayList;
import java.util.List;

public class MutableComponent implements Component {
    private final String text;
    private final List<Component> siblings = new ArrayList<>();
    private Style style = Style.f_131099_;

    MutableComponent(String text) { this.text = text; }

    @Override
    public String getText() { return text; }

    @Override
    public String getString() {
        StringBuilder out = new StringBuilder(text);
        for (Component sibling : siblings) out.append(sibling.getString());
        return out.toString();
    }

    @Override
    public Style m_7383_() { return style; }

    @Override
    public List<Component> m_7360_() { return siblings; }

    public MutableComponent m_6270_(Style style) {
        this.style = style;
        return this;
    }

    public MutableComponent m_7220_(Component sibling) {
        siblings.add(sibling);
        return this;
    }

    public MutableComponent m_130946_(String text) { return m_7220_(Component.m_237113_(text)); }
}
