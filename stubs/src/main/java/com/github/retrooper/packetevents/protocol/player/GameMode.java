package com.github.retrooper.packetevents.protocol.player;

/** Stand-in for PacketEvents' GameMode. */
public enum GameMode {
    SURVIVAL
}
