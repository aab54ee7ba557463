package com.github.retrooper.packetevents.protocol.world;

/** Stand-in for PacketEvents' Location: a position with a facing, as packets carry it. */
public record Location(double x, double y, double z, float yaw, float pitch) {
}
