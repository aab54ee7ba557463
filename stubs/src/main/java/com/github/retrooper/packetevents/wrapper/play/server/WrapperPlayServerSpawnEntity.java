package com.github.retrooper.packetevents.wrapper.play.server;

import com.github.retrooper.packetevents.event.PacketSendEvent;
import com.github.retrooper.packetevents.protocol.entity.type.EntityType;
import com.github.retrooper.packetevents.protocol.packettype.PacketType;
import com.github.retrooper.packetevents.util.Vector3d;
import com.github.retrooper.packetevents.wrapper.PacketWrapper;

/** Stand-in for PacketEvents' WrapperPlayServerSpawnEntity: an entity appears to the client, as its kind, at a position. */
public class WrapperPlayServerSpawnEntity extends PacketWrapper<WrapperPlayServerSpawnEntity> {
    private int entityId;
    private EntityType entityType;
    private Vector3d position;

    public WrapperPlayServerSpawnEntity(int entityId, EntityType entityType, Vector3d position) {
        super(PacketType.Play.Server.SPAWN_ENTITY);
        this.entityId = entityId;
        this.entityType = entityType;
        this.position = position;
    }

    public WrapperPlayServerSpawnEntity(PacketSendEvent event) {
        super(event);
    }

    public int getEntityId() { return entityId; }
    public EntityType getEntityType() { return entityType; }
    public void setEntityType(EntityType entityType) { this.entityType = entityType; }
}
