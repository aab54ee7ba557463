package com.github.retrooper.packetevents.protocol.player;

import com.github.retrooper.packetevents.protocol.item.ItemStack;

/** Stand-in for PacketEvents' Equipment: the item an entity shows in one slot. */
public class Equipment {
    private final EquipmentSlot slot;
    private final ItemStack item;

    public Equipment(EquipmentSlot slot, ItemStack item) {
        this.slot = slot;
        this.item = item;
    }

    public EquipmentSlot getSlot() { return slot; }
    public ItemStack getItem() { return item; }

    @Override
    public String toString() { return slot + " " + item; }
}
