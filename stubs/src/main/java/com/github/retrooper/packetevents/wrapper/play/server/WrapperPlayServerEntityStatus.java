package com.github.retrooper.packetevents.wrapper.play.server;

import com.github.retrooper.packetevents.event.PacketSendEvent;
import com.github.retrooper.packetevents.protocol.packettype.PacketType;
import com.github.retrooper.packetevents.wrapper.PacketWrapper;

/** Stand-in for PacketEvents' WrapperPlayServerEntityStatus: an entity's status effect, such as 2 for hurt. */
public class WrapperPlayServerEntityStatus extends PacketWrapper<WrapperPlayServerEntityStatus> {
    private int entityId;
    private int status;

    public WrapperPlayServerEntityStatus(int entityId, int status) {
        super(PacketType.Play.Server.ENTITY_STATUS);
        this.entityId = entityId;
        this.status = status;
    }

    /**
     * Defines no read, unlike PacketEvents, which decodes entity id and status from the packet
     * bytes.
     */
    public WrapperPlayServerEntityStatus(PacketSendEvent event) {
        super(event);
    }

    public int getEntityId() { return entityId; }
    public void setEntityId(int entityId) { this.entityId = entityId; }
    public int getStatus() { return status; }
    public void setStatus(int status) { this.status = status; }
}
