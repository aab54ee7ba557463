package org.bukkit.entity;

import org.bukkit.inventory.ItemStack;

/** Stand-in for Bukkit's Item: a dropped stack lying in the world. */
public class Item extends Entity {
    private ItemStack itemStack;
    private int pickupDelay = 10;

    public ItemStack getItemStack() { return itemStack.clone(); }
    public void setItemStack(ItemStack stack) { itemStack = stack.clone(); }
    public int getPickupDelay() { return pickupDelay; }
    public void setPickupDelay(int delay) { pickupDelay = delay; }

    @Override
    public void tick() {
        super.tick();
        fall();
        if (pickupDelay > 0 && pickupDelay < Short.MAX_VALUE) {
            pickupDelay--;
        }
    }

    @Override
    public String toString() {
        return super.toString() + "(" + itemStack.describe() + ")";
    }
}
