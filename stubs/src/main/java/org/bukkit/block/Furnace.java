package org.bukkit.block;

import org.bukkit.block.data.BlockData;

/** Stand-in for Bukkit's Furnace. */
public class Furnace extends Container {
    private short burnTime;
    private short cookTime;
    private int cookTimeTotal;

    protected Furnace(Block block, BlockData data) {
        super(block, data);
    }

    public short getBurnTime() { return burnTime; }
    public void setBurnTime(short burnTime) { this.burnTime = burnTime; }
    public short getCookTime() { return cookTime; }
    public void setCookTime(short cookTime) { this.cookTime = cookTime; }
    public int getCookTimeTotal() { return cookTimeTotal; }
    public void setCookTimeTotal(int cookTimeTotal) { this.cookTimeTotal = cookTimeTotal; }
}
