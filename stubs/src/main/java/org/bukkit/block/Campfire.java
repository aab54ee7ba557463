package org.bukkit.block;

import org.bukkit.block.data.BlockData;
import org.bukkit.inventory.ItemStack;

/** Stand-in for Bukkit's Campfire: four items cooking, kept in the snapshot until update. */
public class Campfire extends TileState {
    /**
     * Bukkit's Campfire also has per-slot cook times; this stub keeps only items.
     */
    private ItemStack[] items = new ItemStack[4];

    protected Campfire(Block block, BlockData data) {
        super(block, data);
    }

    public int getSize() { return items.length; }
    public ItemStack getItem(int index) { return items[index]; }
    public void setItem(int index, ItemStack item) { items[index] = item; }

    @Override
    public ItemStack[] savedContents() { return items.clone(); }

    @Override
    public void restoreContents(ItemStack[] contents) {
        items = contents == null || contents.length != 4 ? new ItemStack[4] : contents.clone();
    }
}
