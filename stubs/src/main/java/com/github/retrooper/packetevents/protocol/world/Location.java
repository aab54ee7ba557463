package com.github.retrooper.packetevents.protocol.world;

/** Stand-in for PacketEvents' Location: a position and a look, as packets carry them. */
public record Location(double x, double y, double z, float yaw, float pitch) {
    @Override
    public String toString() { return String.format(java.util.Locale.ROOT, "%.1f, %.1f, %.1f", x, y, z); }
}
