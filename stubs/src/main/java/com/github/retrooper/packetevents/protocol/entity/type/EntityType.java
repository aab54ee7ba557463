package com.github.retrooper.packetevents.protocol.entity.type;

import com.github.retrooper.packetevents.resources.ResourceLocation;

/** Stand-in for PacketEvents' EntityType: an entity kind by key, under its parent kind. */
public class EntityType {
    /**
     * Kinds here carry no protocol ids, unlike PacketEvents, whose entity types map an id per
     * client version.
     */
    private final ResourceLocation name;
    private final EntityType parent;

    EntityType(String key, EntityType parent) {
        this.name = ResourceLocation.minecraft(key);
        this.parent = parent;
    }

    public ResourceLocation getName() { return name; }

    public boolean isInstanceOf(EntityType type) {
        for (EntityType t = this; t != null; t = t.parent) {
            if (t == type) {
                return true;
            }
        }
        return false;
    }

    @Override
    public String toString() { return name.toString(); }
}
