package org.bukkit.block;

import org.bukkit.block.data.BlockData;

/** Stand-in for Bukkit's Furnace. */
public class Furnace extends Container {
    private int cookTimeTotal;

    /** The total cook time is read from the furnace in the world while it smelts. */
    protected Furnace(Block block, BlockData data) {
        super(block, data);
        int[] smelting = block == null ? null : block.getWorld().smeltingAt(block);
        cookTimeTotal = smelting == null ? 0 : smelting[1];
    }
    public int getCookTimeTotal() { return cookTimeTotal; }
    public void setCookTimeTotal(int cookTimeTotal) { this.cookTimeTotal = cookTimeTotal; }

    /** Also sets how long the item now smelting takes in all. */
    @Override
    public boolean update(boolean force, boolean applyPhysics) {
        if (!super.update(force, applyPhysics)) {
            return false;
        }
        int[] smelting = block.getWorld().smeltingAt(block);
        if (smelting != null) {
            smelting[1] = cookTimeTotal;
        }
        return true;
    }
}
