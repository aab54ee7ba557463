package com.github.retrooper.packetevents.protocol.entity.data;

/** Stand-in for PacketEvents' EntityData: one entry of an entity's data, by index. */
public class EntityData<T> {
    private final int index;
    private final EntityDataType<T> type;
    private final T value;

    public EntityData(int index, EntityDataType<T> type, T value) {
        this.index = index;
        this.type = type;
        this.value = value;
    }

    public int getIndex() { return index; }
    public EntityDataType<T> getType() { return type; }
    public T getValue() { return value; }

    @Override
    public String toString() { return index + "=" + value; }
}
