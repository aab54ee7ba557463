package com.github.retrooper.packetevents.wrapper.play.server;

import com.github.retrooper.packetevents.event.PacketSendEvent;
import com.github.retrooper.packetevents.wrapper.PacketWrapper;

/** Stand-in for PacketEvents' WrapperPlayServerSpawnPlayer: the player spawn of clients before 1.20.2, read from a packet on its way. */
public class WrapperPlayServerSpawnPlayer extends PacketWrapper<WrapperPlayServerSpawnPlayer> {
    private int entityId;

    public WrapperPlayServerSpawnPlayer(PacketSendEvent event) {
        super(event);
    }

    public int getEntityId() { return entityId; }
}
