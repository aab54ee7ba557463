package com.github.retrooper.packetevents.wrapper.play.server;

import com.github.retrooper.packetevents.event.PacketSendEvent;
import com.github.retrooper.packetevents.protocol.packettype.PacketType;
import com.github.retrooper.packetevents.util.Vector3d;
import com.github.retrooper.packetevents.wrapper.PacketWrapper;

/** Stand-in for PacketEvents' WrapperPlayServerEntityVelocity: the motion the client gives an entity. */
public class WrapperPlayServerEntityVelocity extends PacketWrapper<WrapperPlayServerEntityVelocity> {
    private int entityId;
    private Vector3d velocity;

    public WrapperPlayServerEntityVelocity(int entityId, Vector3d velocity) {
        super(PacketType.Play.Server.ENTITY_VELOCITY);
        this.entityId = entityId;
        this.velocity = velocity;
    }

    public WrapperPlayServerEntityVelocity(PacketSendEvent event) {
        super(event);
    }

    /**
     * No entity id setter here, unlike PacketEvents.
     */
    public int getEntityId() { return entityId; }
    public Vector3d getVelocity() { return velocity; }
    public void setVelocity(Vector3d velocity) { this.velocity = velocity; }
}
