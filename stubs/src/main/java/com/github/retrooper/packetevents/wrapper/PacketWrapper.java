package com.github.retrooper.packetevents.wrapper;

import com.github.retrooper.packetevents.event.ProtocolPacketEvent;
import com.github.retrooper.packetevents.protocol.packettype.PacketTypeCommon;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;
import java.util.StringJoiner;

/**
 * Stand-in for PacketEvents' PacketWrapper: a packet as plain fields. A wrapper made from an event
 * reads the event's packet; marking the event for re-encoding makes the wrapper's changes count.
 */
public abstract class PacketWrapper<T extends PacketWrapper<T>> {
    private final PacketTypeCommon packetType;

    protected PacketWrapper(PacketTypeCommon packetType) {
        this.packetType = packetType;
    }

    /**
     * Copies the event packet's instance fields by reflection and throws when the classes differ,
     * where PacketEvents decodes the packet's bytes.
     */
    protected PacketWrapper(ProtocolPacketEvent event) {
        this.packetType = event.getPacketType();
        PacketWrapper<?> source = event.packet();
        if (source.getClass() != getClass()) {
            throw new IllegalStateException(getClass().getSimpleName() + " cannot read a " + source.getClass().getSimpleName());
        }
        for (Field field : fields(getClass())) {
            try {
                field.set(this, field.get(source));
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
        event.read(this);
    }

    public PacketTypeCommon getPacketTypeData() { return packetType; }

    /** Stand-in host: the packet as the client gets it, its kind and its fields. */
    public String describe() {
        // Only this stub has describe; PacketEvents' PacketWrapper has no such method.
        StringJoiner text = new StringJoiner(" ", getClass().getSimpleName().replaceFirst("^WrapperPlay(Server|Client)", "") + " ", "");
        for (Field field : fields(getClass())) {
            try {
                text.add(field.getName() + "=" + field.get(this));
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
        return text.toString();
    }

    private static List<Field> fields(Class<?> type) {
        List<Field> fields = new ArrayList<>();
        for (Class<?> c = type; c != PacketWrapper.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                if (!Modifier.isStatic(field.getModifiers())) {
                    field.setAccessible(true);
                    fields.add(field);
                }
            }
        }
        return fields;
    }
}
