package org.bukkit.inventory;

import org.bukkit.block.Block;

/** Stand-in for Bukkit's BlockInventoryHolder: a block that holds an inventory. */
public interface BlockInventoryHolder extends InventoryHolder {
    Block getBlock();
}
