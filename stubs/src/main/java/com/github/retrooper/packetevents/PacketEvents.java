package com.github.retrooper.packetevents;

/** Stand-in for PacketEvents' entry point: the API of the PacketEvents plug-in the server loaded. */
public final class PacketEvents {
    private static PacketEventsAPI api;

    private PacketEvents() {
    }

    public static PacketEventsAPI getAPI() { return api; }
    public static void setAPI(PacketEventsAPI api) { PacketEvents.api = api; }
}
