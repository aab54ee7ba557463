package com.github.retrooper.packetevents.protocol.entity.data;

/** Stand-in for PacketEvents' EntityDataType: the kind of value an entity data entry holds. */
public class EntityDataType<T> {
    private final String name;

    EntityDataType(String name) {
        this.name = name;
    }

    public String getName() { return name; }
}
