package org.bukkit.entity;

import org.bukkit.event.entity.EntityPickupItemEvent;
import org.bukkit.inventory.ItemStack;
import standin.Out;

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
        if (pickupDelay == 0 && !removed) {
            getWorld().getPlayers().stream().filter(p -> !p.isDead() && p.getLocation().distance(location) <= 1.5).findFirst().ifPresent(this::pickUp);
        }
    }

    /** Stand-in host: a player within reach picks the stack up, unless EntityPickupItemEvent is cancelled. */
    private void pickUp(Player player) {
        if (new EntityPickupItemEvent(player, this, 0).<EntityPickupItemEvent>call().isCancelled()) {
            return;
        }
        player.getInventory().addItem(itemStack.clone());
        Out.line(player.getName(), "picked up " + itemStack.describe());
        remove();
    }

    @Override
    public String toString() {
        return super.toString() + "(" + itemStack.describe() + ")";
    }
}
