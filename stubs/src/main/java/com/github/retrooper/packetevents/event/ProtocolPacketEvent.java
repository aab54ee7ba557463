package com.github.retrooper.packetevents.event;

import com.github.retrooper.packetevents.protocol.packettype.PacketTypeCommon;
import com.github.retrooper.packetevents.protocol.player.User;
import com.github.retrooper.packetevents.wrapper.PacketWrapper;

/**
 * Stand-in for PacketEvents' ProtocolPacketEvent: a packet on its way, which a listener may
 * cancel, or read into a wrapper, change and mark for re-encoding.
 */
public abstract class ProtocolPacketEvent {
    private final User user;
    private PacketWrapper<?> packet;
    private PacketWrapper<?> lastRead;
    private boolean cancelled;
    /** On by default, as PacketEvents' reEncodeByDefault setting is: a wrapper's changes count. */
    private boolean reEncode = true;

    protected ProtocolPacketEvent(User user, PacketWrapper<?> packet) {
        this.user = user;
        this.packet = packet;
    }

    public User getUser() { return user; }

    @SuppressWarnings("unchecked")
    public <T> T getPlayer() { return (T) user.getPlayer(); }

    public PacketTypeCommon getPacketType() { return packet.getPacketTypeData(); }
    public boolean isCancelled() { return cancelled; }
    public void setCancelled(boolean cancelled) { this.cancelled = cancelled; }
    public void markForReEncode(boolean reEncode) { this.reEncode = reEncode; }

    /** Stand-in host: the packet as it stands, with the changes of a wrapper marked for re-encoding. */
    public PacketWrapper<?> packet() {
        return reEncode && lastRead != null ? lastRead : packet;
    }

    /** Stand-in host: a wrapper was read from this event; its changes count once marked for re-encoding. */
    public void read(PacketWrapper<?> wrapper) {
        lastRead = wrapper;
    }
}
