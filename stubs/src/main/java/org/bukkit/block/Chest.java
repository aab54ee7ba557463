package org.bukkit.block;

import org.bukkit.block.data.BlockData;
import org.bukkit.inventory.Inventory;

/** Stand-in for Bukkit's Chest; there are no double chests here, so the block's inventory is the chest's. */
public class Chest extends Container {
    protected Chest(Block block, BlockData data) {
        super(block, data);
    }

    public Inventory getBlockInventory() { return getInventory(); }
}
