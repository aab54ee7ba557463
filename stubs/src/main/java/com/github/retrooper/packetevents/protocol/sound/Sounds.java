package com.github.retrooper.packetevents.protocol.sound;

import com.github.retrooper.packetevents.resources.ResourceLocation;

/** Stand-in for PacketEvents' Sounds: the sounds the plug-in plays by packet. */
public final class Sounds {
    public static final Sound ENTITY_CREEPER_PRIMED = new Sound(ResourceLocation.minecraft("entity.creeper.primed"));

    private Sounds() {
    }
}
