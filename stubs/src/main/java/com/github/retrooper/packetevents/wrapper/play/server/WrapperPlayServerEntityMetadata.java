package com.github.retrooper.packetevents.wrapper.play.server;

import com.github.retrooper.packetevents.event.PacketSendEvent;
import com.github.retrooper.packetevents.protocol.entity.data.EntityData;
import com.github.retrooper.packetevents.protocol.packettype.PacketType;
import com.github.retrooper.packetevents.wrapper.PacketWrapper;
import java.util.List;

/** Stand-in for PacketEvents' WrapperPlayServerEntityMetadata: entries of an entity's data, such as its pose. */
public class WrapperPlayServerEntityMetadata extends PacketWrapper<WrapperPlayServerEntityMetadata> {
    private int entityId;
    private List<EntityData<?>> entityMetadata;

    public WrapperPlayServerEntityMetadata(int entityId, List<EntityData<?>> entityMetadata) {
        super(PacketType.Play.Server.ENTITY_METADATA);
        this.entityId = entityId;
        this.entityMetadata = entityMetadata;
    }

    public WrapperPlayServerEntityMetadata(PacketSendEvent event) {
        super(event);
    }

    /**
     * No entity id setter here, unlike PacketEvents.
     */
    public int getEntityId() { return entityId; }
    public List<EntityData<?>> getEntityMetadata() { return entityMetadata; }
    public void setEntityMetadata(List<EntityData<?>> entityMetadata) { this.entityMetadata = entityMetadata; }
}
