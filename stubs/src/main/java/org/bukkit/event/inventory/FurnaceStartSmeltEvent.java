package org.bukkit.event.inventory;

import org.bukkit.block.Block;
import org.bukkit.event.block.BlockEvent;
import org.bukkit.inventory.ItemStack;

/** Stand-in for Bukkit's FurnaceStartSmeltEvent: how long the next item will cook. */
public class FurnaceStartSmeltEvent extends BlockEvent {
    private final ItemStack source;
    private int totalCookTime;

    public FurnaceStartSmeltEvent(Block furnace, ItemStack source, int totalCookTime) {
        super(furnace);
        this.source = source;
        this.totalCookTime = totalCookTime;
    }

    public ItemStack getSource() { return source; }
    public int getTotalCookTime() { return totalCookTime; }
    public void setTotalCookTime(int cookTime) { this.totalCookTime = cookTime; }
}
