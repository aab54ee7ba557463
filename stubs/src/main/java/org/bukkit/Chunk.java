package org.bukkit;

import org.bukkit.entity.Entity;

/** Stand-in for Bukkit's Chunk: a 16x16 column of a world; every chunk is loaded here. */
public class Chunk {
    /** Stand-in for Chunk.LoadLevel: how far the server runs a chunk. */
    public enum LoadLevel {
        INACCESSIBLE, BORDER, TICKING, ENTITY_TICKING, UNLOADED
    }

    private final World world;
    private final int x;
    private final int z;

    public Chunk(World world, int x, int z) {
        this.world = world;
        this.x = x;
        this.z = z;
    }

    public World getWorld() { return world; }
    public int getX() { return x; }
    public int getZ() { return z; }
    public boolean isLoaded() { return world.isChunkLoaded(x, z); }
    /** Every chunk is loaded here already. */
    public boolean load() { return true; }
    /** Every loaded chunk ticks its entities here. */
    public LoadLevel getLoadLevel() { return isLoaded() ? LoadLevel.ENTITY_TICKING : LoadLevel.UNLOADED; }

    /** The entities standing in this chunk now. */
    public Entity[] getEntities() {
        return world.getEntities().stream()
            .filter(e -> e.getLocation().getBlockX() >> 4 == x && e.getLocation().getBlockZ() >> 4 == z)
            .toArray(Entity[]::new);
    }

    @Override
    public boolean equals(Object o) { return o instanceof Chunk c && c.world == world && c.x == x && c.z == z; }

    @Override
    public int hashCode() { return java.util.Objects.hash(world, x, z); }
}
