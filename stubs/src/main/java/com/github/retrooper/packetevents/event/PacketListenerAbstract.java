package com.github.retrooper.packetevents.event;

/** Stand-in for PacketEvents' PacketListenerAbstract: a listener for packets sent and received. */
public abstract class PacketListenerAbstract {
    private final PacketListenerPriority priority;

    protected PacketListenerAbstract(PacketListenerPriority priority) {
        this.priority = priority;
    }

    protected PacketListenerAbstract() {
        this(PacketListenerPriority.NORMAL);
    }

    public PacketListenerPriority getPriority() { return priority; }

    /**
     * This stub has only the packet callbacks, without PacketEvents' user-event callbacks.
     */
    public void onPacketSend(PacketSendEvent event) {
    }

    public void onPacketReceive(PacketReceiveEvent event) {
    }
}
