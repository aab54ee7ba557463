package com.github.retrooper.packetevents.wrapper.play.server;

import com.github.retrooper.packetevents.event.PacketSendEvent;
import com.github.retrooper.packetevents.protocol.packettype.PacketType;
import com.github.retrooper.packetevents.wrapper.PacketWrapper;

/** Stand-in for PacketEvents' WrapperPlayServerEntityAnimation. */
public class WrapperPlayServerEntityAnimation extends PacketWrapper<WrapperPlayServerEntityAnimation> {
    public enum EntityAnimationType {
        SWING_MAIN_ARM, HURT, WAKE_UP, SWING_OFF_HAND, CRITICAL_HIT, MAGIC_CRITICAL_HIT
    }

    private int entityId;
    private EntityAnimationType type;

    public WrapperPlayServerEntityAnimation(int entityId, EntityAnimationType type) {
        super(PacketType.Play.Server.ENTITY_ANIMATION);
        this.entityId = entityId;
        this.type = type;
    }

    /**
     * Defines no read, unlike PacketEvents' wrapper, which decodes the entity id and animation
     * from the packet's bytes.
     */
    public WrapperPlayServerEntityAnimation(PacketSendEvent event) {
        super(event);
    }

    public int getEntityId() { return entityId; }
    public void setEntityId(int entityId) { this.entityId = entityId; }
    public EntityAnimationType getType() { return type; }
    public void setType(EntityAnimationType type) { this.type = type; }
}
