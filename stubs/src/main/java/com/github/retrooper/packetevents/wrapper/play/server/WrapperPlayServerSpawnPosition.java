package com.github.retrooper.packetevents.wrapper.play.server;

import com.github.retrooper.packetevents.protocol.packettype.PacketType;
import com.github.retrooper.packetevents.util.Vector3i;
import com.github.retrooper.packetevents.wrapper.PacketWrapper;

/** Stand-in for PacketEvents' WrapperPlayServerSpawnPosition: the world spawn the client's compass points at. */
public class WrapperPlayServerSpawnPosition extends PacketWrapper<WrapperPlayServerSpawnPosition> {
    private Vector3i position;

    public WrapperPlayServerSpawnPosition(Vector3i position) {
        super(PacketType.Play.Server.SPAWN_POSITION);
        this.position = position;
    }
}
