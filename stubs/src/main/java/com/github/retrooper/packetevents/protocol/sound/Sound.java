package com.github.retrooper.packetevents.protocol.sound;

import com.github.retrooper.packetevents.resources.ResourceLocation;

/** Stand-in for PacketEvents' Sound: a sound by its name. */
public record Sound(ResourceLocation soundId) {
    @Override
    public String toString() { return soundId.toString(); }
}
