package io.github.retrooper.packetevents.util;

import org.bukkit.entity.Entity;

/** Stand-in for PacketEvents' SpigotReflectionUtil: what it reads from the server. */
public final class SpigotReflectionUtil {
    private SpigotReflectionUtil() {
    }

    /** An entity id the server will not give to any other entity. */
    public static int generateEntityId() {
        return Entity.nextEntityId();
    }
}
