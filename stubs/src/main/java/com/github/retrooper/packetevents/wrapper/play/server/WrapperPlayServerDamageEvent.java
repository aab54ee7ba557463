package com.github.retrooper.packetevents.wrapper.play.server;

import com.github.retrooper.packetevents.event.PacketSendEvent;
import com.github.retrooper.packetevents.protocol.packettype.PacketType;
import com.github.retrooper.packetevents.protocol.world.damagetype.DamageType;
import com.github.retrooper.packetevents.util.Vector3d;
import com.github.retrooper.packetevents.wrapper.PacketWrapper;

/** Stand-in for PacketEvents' WrapperPlayServerDamageEvent: the hurt effect of an entity, from 1.19.4. */
public class WrapperPlayServerDamageEvent extends PacketWrapper<WrapperPlayServerDamageEvent> {
    /**
     * Only the entity id has accessors here; PacketEvents also gets and sets the source type, ids
     * and position.
     */
    private int entityId;
    private DamageType sourceType;
    private int sourceCauseId;
    private int sourceDirectId;
    private Vector3d sourcePosition;

    public WrapperPlayServerDamageEvent(int entityId, DamageType sourceType, int sourceCauseId, int sourceDirectId, Vector3d sourcePosition) {
        super(PacketType.Play.Server.DAMAGE_EVENT);
        this.entityId = entityId;
        this.sourceType = sourceType;
        this.sourceCauseId = sourceCauseId;
        this.sourceDirectId = sourceDirectId;
        this.sourcePosition = sourcePosition;
    }

    public WrapperPlayServerDamageEvent(PacketSendEvent event) {
        super(event);
    }

    public int getEntityId() { return entityId; }
    public void setEntityId(int entityId) { this.entityId = entityId; }
}
