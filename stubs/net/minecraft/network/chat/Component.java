// Stand-in for Minecraft's Component: a piece of chat text with a style and sibling components after it.
package net.minecraft.network.chat;

import java.util.List;

public interface Component {
    /** This component's own text, without its siblings. */
    String getText();

    /** Its own text followed by its siblings' text. */
    String getString();

    Style m_7383_();

    List<Component> m_7360_();

    /** A literal text. */
    static MutableComponent m_237113_(String text) { return new MutableComponent(text); }

    /** An empty text. */
    static MutableComponent m_237119_() { return new MutableComponent(""); }
}
