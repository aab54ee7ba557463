/*
 * Build-only here, without PacketEvents' accessors.
 */
package com.github.retrooper.packetevents.wrapper.play.server;

import com.github.retrooper.packetevents.protocol.packettype.PacketType;
import com.github.retrooper.packetevents.wrapper.PacketWrapper;

/** Stand-in for PacketEvents' WrapperPlayServerPlayerRotation: turns the client's own camera. */
public class WrapperPlayServerPlayerRotation extends PacketWrapper<WrapperPlayServerPlayerRotation> {
    private float yaw;
    private float pitch;

    public WrapperPlayServerPlayerRotation(float yaw, float pitch) {
        super(PacketType.Play.Server.PLAYER_ROTATION);
        this.yaw = yaw;
        this.pitch = pitch;
    }
}
