package com.github.retrooper.packetevents.protocol.player;

/** Stand-in for PacketEvents' GameMode, in the protocol's order, so the id is the ordinal. */
public enum GameMode {
    SURVIVAL, CREATIVE, ADVENTURE, SPECTATOR;

    public int getId() { return ordinal(); }
}
