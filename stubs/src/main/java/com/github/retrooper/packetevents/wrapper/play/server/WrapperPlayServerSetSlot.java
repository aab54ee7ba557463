/*
 * Event-only here; PacketEvents can also build it from its fields.
 */
package com.github.retrooper.packetevents.wrapper.play.server;

import com.github.retrooper.packetevents.event.PacketSendEvent;
import com.github.retrooper.packetevents.protocol.item.ItemStack;
import com.github.retrooper.packetevents.wrapper.PacketWrapper;

/** Stand-in for PacketEvents' WrapperPlayServerSetSlot: one slot of a window the client has open. */
public class WrapperPlayServerSetSlot extends PacketWrapper<WrapperPlayServerSetSlot> {
    private int windowId;
    private int slot;
    private ItemStack item;

    public WrapperPlayServerSetSlot(PacketSendEvent event) {
        super(event);
    }

    public int getWindowId() { return windowId; }
    public int getSlot() { return slot; }
    public ItemStack getItem() { return item; }
    public void setItem(ItemStack item) { this.item = item; }
}
