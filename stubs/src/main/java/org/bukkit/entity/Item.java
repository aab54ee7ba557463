package org.bukkit.entity;

import org.bukkit.GameMode;
import org.bukkit.event.entity.EntityPickupItemEvent;
import org.bukkit.inventory.ItemStack;
import standin.Out;

/** Stand-in for Bukkit's Item: a dropped stack lying in the world, picked up by players who come close. */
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
        } else if (pickupDelay == 0 && !removed) {
            pickUp();
        }
    }

    /** Stand-in host: the first living player within 1.5 blocks picks it up, unless EntityPickupItemEvent is cancelled. */
    private void pickUp() {
        for (Player player : getWorld().getPlayers()) {
            if (!player.isDead() && player.getGameMode() != GameMode.SPECTATOR && player.getLocation().distanceSquared(location) <= 2.25) {
                if (!new EntityPickupItemEvent(player, this, 0).<EntityPickupItemEvent>call().isCancelled()) {
                    player.getInventory().addItem(itemStack);
                    Out.line(player.getName(), "picked up " + itemStack.describe());
                    remove();
                }
                return;
            }
        }
    }

    @Override
    public String toString() {
        return super.toString() + "(" + itemStack.describe() + ")";
    }
}
