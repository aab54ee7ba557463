package com.github.retrooper.packetevents.protocol.component.builtin.item;

/** Stand-in for PacketEvents' ItemSwingAnimation: how an arm swing looks, and for how many ticks. */
public class ItemSwingAnimation {
    public enum Type {
        NONE, WHACK, STAB
    }

    private final Type type;
    private final int duration;

    public ItemSwingAnimation(Type type, int duration) {
        this.type = type;
        this.duration = duration;
    }

    @Override
    public String toString() { return type + "/" + duration; }
}
