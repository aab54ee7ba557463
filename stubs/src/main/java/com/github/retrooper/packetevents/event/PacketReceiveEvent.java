package com.github.retrooper.packetevents.event;

import com.github.retrooper.packetevents.protocol.player.User;
import com.github.retrooper.packetevents.wrapper.PacketWrapper;

/** Stand-in for PacketEvents' PacketReceiveEvent: a packet a client sent to the server. */
public class PacketReceiveEvent extends ProtocolPacketEvent {
    public PacketReceiveEvent(User user, PacketWrapper<?> packet) {
        super(user, packet);
    }
}
