package com.github.retrooper.packetevents.wrapper.play.server;

import com.github.retrooper.packetevents.event.PacketSendEvent;
import com.github.retrooper.packetevents.protocol.packettype.PacketType;
import com.github.retrooper.packetevents.wrapper.PacketWrapper;
import java.util.Arrays;
import java.util.List;

/** Stand-in for PacketEvents' WrapperPlayServerDestroyEntities: the client forgets these entities. */
public class WrapperPlayServerDestroyEntities extends PacketWrapper<WrapperPlayServerDestroyEntities> {
    private List<Integer> entityIds;

    public WrapperPlayServerDestroyEntities(int... entityIds) {
        super(PacketType.Play.Server.DESTROY_ENTITIES);
        this.entityIds = Arrays.stream(entityIds).boxed().toList();
    }

    public WrapperPlayServerDestroyEntities(PacketSendEvent event) {
        super(event);
    }

    /**
     * Returns a new array per call, so edits are lost; PacketEvents returns its stored array.
     */
    public int[] getEntityIds() { return entityIds.stream().mapToInt(Integer::intValue).toArray(); }
}
