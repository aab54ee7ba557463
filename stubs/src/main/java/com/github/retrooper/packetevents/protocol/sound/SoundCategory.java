package com.github.retrooper.packetevents.protocol.sound;

/** Stand-in for PacketEvents' SoundCategory. */
public enum SoundCategory {
    HOSTILE
}
