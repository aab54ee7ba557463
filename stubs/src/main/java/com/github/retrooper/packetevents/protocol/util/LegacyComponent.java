package com.github.retrooper.packetevents.protocol.util;

import net.kyori.adventure.text.Component;

/** Stand-in for PacketEvents' LegacyComponent: text for the fields older clients read as legacy strings. */
public final class LegacyComponent {
    private LegacyComponent() {
    }

    public static Component empty() { return Component.empty(); }
}
