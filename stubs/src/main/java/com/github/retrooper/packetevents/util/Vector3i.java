package com.github.retrooper.packetevents.util;

/** Stand-in for PacketEvents' Vector3i: a block position. */
public record Vector3i(int x, int y, int z) {
    public int getX() { return x; }
    public int getY() { return y; }
    public int getZ() { return z; }
}
