package com.github.retrooper.packetevents.protocol.entity.data;

import com.github.retrooper.packetevents.protocol.entity.pose.EntityPose;
import com.github.retrooper.packetevents.util.Vector3i;
import java.util.Optional;

/** Stand-in for PacketEvents' EntityDataTypes: the kinds of entity data values the plug-in sends. */
public final class EntityDataTypes {
    public static final EntityDataType<Integer> INT = new EntityDataType<>("int");
    public static final EntityDataType<EntityPose> ENTITY_POSE = new EntityDataType<>("entity_pose");
    public static final EntityDataType<Optional<Vector3i>> OPTIONAL_BLOCK_POSITION = new EntityDataType<>("optional_block_position");

    private EntityDataTypes() {
    }
}
