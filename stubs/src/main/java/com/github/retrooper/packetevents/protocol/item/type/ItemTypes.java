package com.github.retrooper.packetevents.protocol.item.type;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** Stand-in for PacketEvents' ItemTypes: the item kinds, one per key. */
public final class ItemTypes {
    private static final Map<String, ItemType> ALL = new ConcurrentHashMap<>();

    public static final ItemType CARVED_PUMPKIN = getByName("carved_pumpkin");

    private ItemTypes() {
    }

    /** The kind named "stone" or "minecraft:stone"; every item key has one. */
    public static ItemType getByName(String name) {
        return ALL.computeIfAbsent(name.replaceFirst("^minecraft:", ""), ItemType::new);
    }
}
