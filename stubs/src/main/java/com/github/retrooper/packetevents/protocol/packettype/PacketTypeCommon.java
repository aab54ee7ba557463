package com.github.retrooper.packetevents.protocol.packettype;

/** Stand-in for PacketEvents' PacketTypeCommon. */
public interface PacketTypeCommon {
    String getName();
}
