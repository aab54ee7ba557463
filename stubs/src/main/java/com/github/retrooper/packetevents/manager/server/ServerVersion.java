package com.github.retrooper.packetevents.manager.server;

/** Stand-in for PacketEvents' ServerVersion, oldest first; this server runs 1.19.4. */
public enum ServerVersion {
    V_1_8, V_1_9, V_1_10, V_1_11, V_1_12, V_1_13, V_1_14, V_1_15, V_1_16, V_1_17, V_1_18, V_1_19, V_1_19_3, V_1_19_4, V_26_3;
    public boolean isNewerThanOrEquals(ServerVersion target) { return compareTo(target) >= 0; }
    public boolean isOlderThan(ServerVersion target) { return compareTo(target) < 0; }
}
