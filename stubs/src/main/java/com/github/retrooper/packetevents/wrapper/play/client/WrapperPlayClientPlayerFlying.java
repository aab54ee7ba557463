package com.github.retrooper.packetevents.wrapper.play.client;

import com.github.retrooper.packetevents.protocol.packettype.PacketType;
import com.github.retrooper.packetevents.protocol.packettype.PacketTypeCommon;

/** Stand-in for PacketEvents' WrapperPlayClientPlayerFlying: the client's movement packets. */
public class WrapperPlayClientPlayerFlying {
    private WrapperPlayClientPlayerFlying() {
    }

    /** Whether the packet is one of the four movement packets. */
    public static boolean isFlying(PacketTypeCommon type) {
        return type == PacketType.Play.Client.PLAYER_FLYING || type == PacketType.Play.Client.PLAYER_POSITION
            || type == PacketType.Play.Client.PLAYER_POSITION_AND_ROTATION || type == PacketType.Play.Client.PLAYER_ROTATION;
    }
}
