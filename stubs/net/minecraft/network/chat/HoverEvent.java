// Stand-in for Minecraft's HoverEvent: the text shown when the pointer rests on a piece of chat.
package net.minecraft.network.chat;

public record HoverEvent(Action action, Component value) {
    public static final class Action {
        /** Shows a text. */
        public static final Action f_130831_ = new Action();
    }
}
