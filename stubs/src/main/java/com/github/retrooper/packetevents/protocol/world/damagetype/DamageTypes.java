/*
 * Holds two types only; PacketEvents lists every vanilla one.
 */
package com.github.retrooper.packetevents.protocol.world.damagetype;

import com.github.retrooper.packetevents.resources.ResourceLocation;

/** Stand-in for PacketEvents' DamageTypes. */
public final class DamageTypes {
    public static final DamageType FALL = new DamageType(ResourceLocation.minecraft("fall"));
    public static final DamageType GENERIC = new DamageType(ResourceLocation.minecraft("generic"));

    private DamageTypes() {
    }
}
