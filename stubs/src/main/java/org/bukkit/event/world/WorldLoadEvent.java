package org.bukkit.event.world;

import org.bukkit.World;
import org.bukkit.event.Event;

/** Stand-in for Bukkit's WorldLoadEvent. */
public class WorldLoadEvent extends Event {
    /**
     * Bukkit keeps the world in the WorldEvent parent; this stub extends Event directly.
     */
    private final World world;

    public WorldLoadEvent(World world) {
        this.world = world;
    }

    public World getWorld() { return world; }
}
