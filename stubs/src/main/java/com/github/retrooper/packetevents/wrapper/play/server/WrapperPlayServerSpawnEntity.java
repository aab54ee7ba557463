package com.github.retrooper.packetevents.wrapper.play.server;

import com.github.retrooper.packetevents.protocol.entity.type.EntityType;
import com.github.retrooper.packetevents.protocol.packettype.PacketType;
import com.github.retrooper.packetevents.protocol.world.Location;
import com.github.retrooper.packetevents.util.Vector3d;
import com.github.retrooper.packetevents.wrapper.PacketWrapper;
import java.util.UUID;

/** Stand-in for PacketEvents' WrapperPlayServerSpawnEntity: an entity the client is to show. */
public class WrapperPlayServerSpawnEntity extends PacketWrapper<WrapperPlayServerSpawnEntity> {
    private int entityId;
    private UUID uuid;
    private EntityType entityType;
    private Location location;
    private float headYaw;
    private int data;
    private Vector3d velocity;

    public WrapperPlayServerSpawnEntity(int entityId, UUID uuid, EntityType entityType, Location location, float headYaw, int data, Vector3d velocity) {
        super(PacketType.Play.Server.SPAWN_ENTITY);
        this.entityId = entityId;
        this.uuid = uuid;
        this.entityType = entityType;
        this.location = location;
        this.headYaw = headYaw;
        this.data = data;
        this.velocity = velocity;
    }
}
