package io.github.retrooper.packetevents.util;

import org.bukkit.entity.Entity;

/** Stand-in for PacketEvents' SpigotReflectionUtil: reaches into the server. */
public final class SpigotReflectionUtil {
    private SpigotReflectionUtil() {
    }

    /** An entity id the server will give to no entity, taken from its own counter. */
    public static int generateEntityId() { return Entity.nextEntityId(); }
}
