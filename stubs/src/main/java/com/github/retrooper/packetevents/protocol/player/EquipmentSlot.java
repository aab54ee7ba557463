package com.github.retrooper.packetevents.protocol.player;

/** Stand-in for PacketEvents' EquipmentSlot. */
public enum EquipmentSlot {
    HELMET
}
