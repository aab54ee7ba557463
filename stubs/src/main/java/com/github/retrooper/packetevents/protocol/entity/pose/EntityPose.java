package com.github.retrooper.packetevents.protocol.entity.pose;

/** Stand-in for PacketEvents' EntityPose. */
public enum EntityPose {
    STANDING, FALL_FLYING, SLEEPING, SWIMMING, CROUCHING
}
