package com.github.retrooper.packetevents.wrapper.play.server;

import com.github.retrooper.packetevents.event.PacketSendEvent;
import com.github.retrooper.packetevents.protocol.item.ItemStack;
import com.github.retrooper.packetevents.protocol.packettype.PacketType;
import com.github.retrooper.packetevents.wrapper.PacketWrapper;

/** Stand-in for PacketEvents' WrapperPlayServerSetPlayerInventory: one slot of the client's own inventory (1.21.2 on). */
public class WrapperPlayServerSetPlayerInventory extends PacketWrapper<WrapperPlayServerSetPlayerInventory> {
    private int slot;
    private ItemStack stack;

    public WrapperPlayServerSetPlayerInventory(int slot, ItemStack stack) {
        super(PacketType.Play.Server.SET_PLAYER_INVENTORY);
        this.slot = slot;
        this.stack = stack;
    }

    /**
     * Defines no read, unlike PacketEvents, which decodes slot and item from the packet bytes.
     */
    public WrapperPlayServerSetPlayerInventory(PacketSendEvent event) {
        super(event);
    }

    public int getSlot() { return slot; }
    public ItemStack getStack() { return stack; }
    public void setStack(ItemStack stack) { this.stack = stack; }
}
