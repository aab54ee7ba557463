package org.bukkit.event.player;

import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.inventory.ItemStack;

/** Stand-in for Bukkit's PlayerItemDamageEvent: an item losing durability. */
public class PlayerItemDamageEvent extends PlayerEvent implements Cancellable {
    private final ItemStack item;
    private int damage;
    private final int originalDamage;

    public PlayerItemDamageEvent(Player player, ItemStack what, int damage) {
        this(player, what, damage, damage);
    }

    public PlayerItemDamageEvent(Player player, ItemStack what, int damage, int originalDamage) {
        super(player);
        this.item = what;
        this.damage = damage;
        this.originalDamage = originalDamage;
    }

    /**
     * Bukkit also has getOriginalDamage; here originalDamage has no getter.
     */
    public ItemStack getItem() { return item; }
    public int getDamage() { return damage; }
    public void setDamage(int damage) { this.damage = damage; }
}
