package org.bukkit.block;

import java.util.Collection;
import java.util.List;
import java.util.Objects;
import org.bukkit.Chunk;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.data.BlockData;
import org.bukkit.inventory.ItemStack;

/** Stand-in for Bukkit's Block: a live handle on one position of a world. */
public class Block {
    private final World world;
    private final int x;
    private final int y;
    private final int z;

    public Block(World world, int x, int y, int z) {
        this.world = world;
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public World getWorld() { return world; }
    public int getX() { return x; }
    public int getY() { return y; }
    public int getZ() { return z; }
    public Location getLocation() { return new Location(world, x, y, z); }
    public Chunk getChunk() { return world.getChunkAt(x >> 4, z >> 4); }

    public Material getType() { return getBlockData().getMaterial(); }
    public BlockData getBlockData() { return world.blockDataAt(x, y, z).clone(); }

    public void setType(Material type) { setType(type, true); }
    public void setType(Material type, boolean applyPhysics) { setBlockData(type.createBlockData(), applyPhysics); }
    public void setBlockData(BlockData data) { setBlockData(data, true); }

    /** Changes the block; physics is not modelled, so both forms only set it. */
    public void setBlockData(BlockData data, boolean applyPhysics) {
        world.setBlockData(x, y, z, data.clone());
    }

    /** A snapshot of the block; containers and campfires come as their own kind. */
    public BlockState getState() { return BlockState.of(this); }

    public Block getRelative(int dx, int dy, int dz) { return world.getBlockAt(x + dx, y + dy, z + dz); }
    public Block getRelative(BlockFace face) { return getRelative(face.getModX(), face.getModY(), face.getModZ()); }
    public Block getRelative(BlockFace face, int distance) {
        return getRelative(face.getModX() * distance, face.getModY() * distance, face.getModZ() * distance);
    }

    public boolean isEmpty() { return getType().isAir(); }
    public boolean isLiquid() { return getType() == Material.WATER || getType() == Material.LAVA; }
    public boolean isPassable() { return !getType().isSolid(); }
    public boolean isSolid() { return getType().isSolid(); }

    /** Full sky light unless an occluding block stands above in the column. */
    public byte getLightFromSky() {
        for (int above = y + 1; above <= world.getMaxHeight(); above++) {
            if (world.blockDataAt(x, above, z).getMaterial().isOccluding()) {
                return 0;
            }
        }
        return 15;
    }

    /** Light from light-giving blocks nearby (walls aside), one level less per block of distance. */
    public byte getLightFromBlocks() { return (byte) world.blockLightAt(x, y, z); }

    public byte getLightLevel() { return getLightFromSky(); }

    /** What breaking the block with the tool drops: the block itself, when it is an item. */
    public Collection<ItemStack> getDrops(ItemStack tool, org.bukkit.entity.Entity entity) {
        Material type = getType();
        return type.isAir() || !type.isItem() ? List.of() : List.of(new ItemStack(type));
    }

    /** Breaks the block as a player's tool would, dropping it as an item. */
    public boolean breakNaturally() {
        Material type = getType();
        if (type.isAir()) {
            return false;
        }
        setType(Material.AIR);
        if (type.isItem()) {
            world.dropItemNaturally(getLocation(), new ItemStack(type));
        }
        return true;
    }

    @Override
    public boolean equals(Object o) { return o instanceof Block b && b.world == world && b.x == x && b.y == y && b.z == z; }

    @Override
    public int hashCode() { return Objects.hash(world.getName(), x, y, z); }

    @Override
    public String toString() { return "Block{" + world.getName() + " " + x + "," + y + "," + z + " " + getType() + "}"; }
}
