package org.bukkit.block;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.data.BlockData;
import org.bukkit.inventory.ItemStack;

/** Stand-in for Bukkit's BlockState: a block as it was when taken, written back by update. */
public class BlockState {
    protected Block block;
    protected BlockData data;

    protected BlockState(Block block, BlockData data) {
        this.block = block;
        this.data = data;
    }

    /** A snapshot of the block now, of the kind its type has. */
    static BlockState of(Block block) {
        BlockState state = create(block, block.getBlockData());
        state.restoreContents(block.getWorld().contentsAt(block));
        return state;
    }

    /** Stand-in host: an empty state of the kind the data's type has, for the given block (null for one in a structure). */
    public static BlockState create(Block block, BlockData data) {
        Material type = data.getMaterial();
        if (type == Material.CHEST || type == Material.TRAPPED_CHEST) {
            return new Chest(block, data);
        }
        if (type == Material.FURNACE || type == Material.BLAST_FURNACE || type == Material.SMOKER) {
            return new Furnace(block, data);
        }
        if (Container.holds(type)) {
            return new Container(block, data);
        }
        if (type == Material.CAMPFIRE || type == Material.SOUL_CAMPFIRE) {
            return new Campfire(block, data);
        }
        return new BlockState(block, data);
    }

    public Block getBlock() { return block; }
    public World getWorld() { return block.getWorld(); }
    public Location getLocation() { return block.getLocation(); }
    public int getX() { return block.getX(); }
    public int getY() { return block.getY(); }
    public int getZ() { return block.getZ(); }
    public Material getType() { return data.getMaterial(); }
    public void setType(Material type) { data = type.createBlockData(); }
    public BlockData getBlockData() { return data.clone(); }
    public void setBlockData(BlockData data) { this.data = data.clone(); }

    /** The same state, to be written at another location. */
    public BlockState copy(Location location) {
        BlockState copy = create(location.getBlock(), data.clone());
        copy.restoreContents(savedContents());
        return copy;
    }

    public boolean update() { return update(false); }
    public boolean update(boolean force) { return update(force, true); }

    /** Writes the snapshot back; without force only while the block still has the same type. */
    public boolean update(boolean force, boolean applyPhysics) {
        if (!force && block.getType() != getType()) {
            return false;
        }
        block.setBlockData(data, applyPhysics);
        ItemStack[] contents = savedContents();
        if (contents != null) {
            block.getWorld().setContentsAt(block, contents);
        }
        return true;
    }

    /** Stand-in host: the items this snapshot holds, or null for a block that holds none. */
    public ItemStack[] savedContents() {
        return null;
    }

    /** Stand-in host: sets the items this snapshot holds. */
    public void restoreContents(ItemStack[] contents) {
    }
}
