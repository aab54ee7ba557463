package com.github.retrooper.packetevents.protocol.world.damagetype;

import com.github.retrooper.packetevents.resources.ResourceLocation;

/** Stand-in for PacketEvents' DamageType: a damage kind as the protocol names it. */
public record DamageType(ResourceLocation name) {
    public ResourceLocation getName() { return name; }

    @Override
    public String toString() { return name.toString(); }
}
