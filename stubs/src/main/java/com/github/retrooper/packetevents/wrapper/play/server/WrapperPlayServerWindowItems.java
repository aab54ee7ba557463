package com.github.retrooper.packetevents.wrapper.play.server;

import com.github.retrooper.packetevents.event.PacketSendEvent;
import com.github.retrooper.packetevents.protocol.item.ItemStack;
import com.github.retrooper.packetevents.wrapper.PacketWrapper;
import java.util.List;

/** Stand-in for PacketEvents' WrapperPlayServerWindowItems: every slot of a window the client has open. */
public class WrapperPlayServerWindowItems extends PacketWrapper<WrapperPlayServerWindowItems> {
    private int windowId;
    private List<ItemStack> items;

    /**
     * Reads no packet here, so the getters give 0 and null, unlike PacketEvents.
     */
    public WrapperPlayServerWindowItems(PacketSendEvent event) {
        super(event);
    }

    public int getWindowId() { return windowId; }
    public List<ItemStack> getItems() { return items; }
    public void setItems(List<ItemStack> items) { this.items = items; }
}
