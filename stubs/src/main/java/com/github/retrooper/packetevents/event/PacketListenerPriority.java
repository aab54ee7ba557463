package com.github.retrooper.packetevents.event;

/** Stand-in for PacketEvents' PacketListenerPriority, in the order listeners run. */
public enum PacketListenerPriority {
    LOWEST, LOW, NORMAL, HIGH, HIGHEST, MONITOR
}
