package org.bukkit.entity;

import org.bukkit.inventory.ItemStack;

/** Stand-in for Bukkit's ThrownPotion. */
public class ThrownPotion extends Projectile {
    private ItemStack item;

    public ItemStack getItem() { return item; }
    public void setItem(ItemStack item) { this.item = item; }
}
