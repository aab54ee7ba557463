package org.bukkit.event.player;

import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemStack;

/** Stand-in for Bukkit's PlayerItemConsumeEvent: food or a potion about to be eaten or drunk. */
public class PlayerItemConsumeEvent extends PlayerEvent implements Cancellable {
    private ItemStack item;
    private final EquipmentSlot hand;
    private ItemStack replacement;

    public PlayerItemConsumeEvent(Player player, ItemStack item, EquipmentSlot hand) {
        super(player);
        this.item = item;
        this.hand = hand;
    }

    public ItemStack getItem() { return item.clone(); }
    /**
     * Bukkit stores air for a null item; this stub stores the null as given.
     */
    public void setItem(ItemStack item) { this.item = item; }
    public EquipmentSlot getHand() { return hand; }
    public ItemStack getReplacement() { return replacement; }
    public void setReplacement(ItemStack replacement) { this.replacement = replacement; }
}
