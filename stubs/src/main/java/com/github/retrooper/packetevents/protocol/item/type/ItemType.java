package com.github.retrooper.packetevents.protocol.item.type;

import com.github.retrooper.packetevents.resources.ResourceLocation;

/** Stand-in for PacketEvents' ItemType: a kind of item by key. */
public class ItemType {
    private final ResourceLocation name;

    ItemType(String key) {
        this.name = ResourceLocation.minecraft(key);
    }

    public ResourceLocation getName() { return name; }

    @Override
    public String toString() { return name.getKey(); }
}
