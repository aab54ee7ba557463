package com.github.retrooper.packetevents.protocol.player;

/** Stand-in for PacketEvents' InteractionHand: the hand an action uses. */
public enum InteractionHand {
    MAIN_HAND, OFF_HAND
}
