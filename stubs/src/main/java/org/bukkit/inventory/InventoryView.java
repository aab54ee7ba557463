package org.bukkit.inventory;

import org.bukkit.entity.HumanEntity;
import org.bukkit.event.inventory.InventoryType;
import standin.Out;

/**
 * Stand-in for Bukkit's InventoryView: what a player has open, the top inventory over their own,
 * addressed by raw slots (the top's slots first, then the player's storage, hotbar last).
 */
public class InventoryView {
    private final Inventory top;
    private final PlayerInventory bottom;
    private final HumanEntity player;
    private final InventoryType type;
    private String title;
    private boolean changed;

    public InventoryView(Inventory top, HumanEntity player, String title) {
        this.top = top;
        this.bottom = player.getInventory();
        this.player = player;
        this.type = top.getType();
        this.title = title;
    }

    public Inventory getTopInventory() { return top; }
    public Inventory getBottomInventory() { return bottom; }
    public HumanEntity getPlayer() { return player; }
    public InventoryType getType() { return type; }
    public String getTitle() { return title; }

    public void setTitle(String title) {
        this.title = title;
        markChanged();
    }

    /** The player's own window (CRAFTING) also has the armour and the off hand: raw slots 5-8 and 45. */
    public int countSlots() { return type == InventoryType.CRAFTING ? 46 : top.getSize() + 36; }

    public ItemStack getCursor() { return player.getItemOnCursor(); }
    public void setCursor(ItemStack item) { player.setItemOnCursor(item); }

    /** The inventory a raw slot belongs to; null outside the window. */
    public Inventory getInventory(int rawSlot) {
        if (rawSlot < 0 || rawSlot >= countSlots()) {
            return null;
        }
        return rawSlot < top.getSize() ? top : bottom;
    }

    /** The slot index within its own inventory for a raw slot. */
    public int convertSlot(int rawSlot) {
        if (rawSlot < top.getSize()) {
            return rawSlot;
        }
        if (type == InventoryType.CRAFTING) {
            return rawSlot < 9 ? 44 - rawSlot : rawSlot < 36 ? rawSlot : rawSlot < 45 ? rawSlot - 36 : 40;
        }
        int slot = rawSlot - top.getSize();
        return slot >= 27 ? slot - 27 : slot + 9;
    }

    public ItemStack getItem(int rawSlot) {
        Inventory inventory = getInventory(rawSlot);
        return inventory == null ? null : inventory.getItem(convertSlot(rawSlot));
    }

    public void setItem(int rawSlot, ItemStack item) {
        Inventory inventory = getInventory(rawSlot);
        if (inventory != null) {
            inventory.setItem(convertSlot(rawSlot), item);
        }
    }

    public void close() { player.closeInventory(); }

    /** Stand-in host: the client is sent this window again at the end of the tick. */
    public void markChanged() {
        changed = true;
    }

    /** Stand-in host: prints the window as its client shows it, if it changed since the last time. */
    public void flush() {
        if (!changed || type == InventoryType.CRAFTING) {
            changed = false;
            return;
        }
        changed = false;
        StringBuilder text = new StringBuilder("inventory \"" + title + "\" (" + top.getSize() + " slots)");
        for (int slot = 0; slot < top.getSize(); slot++) {
            ItemStack item = top.getItem(slot);
            if (item != null) {
                text.append("\n  ").append(slot).append(": ").append(item.describe());
            }
        }
        Out.line(player.getName(), text.toString());
    }
}
