package com.github.retrooper.packetevents.wrapper.play.server;

import com.github.retrooper.packetevents.protocol.packettype.PacketType;
import com.github.retrooper.packetevents.wrapper.PacketWrapper;

/** Stand-in for PacketEvents' WrapperPlayServerCamera: the entity the client looks through. */
public class WrapperPlayServerCamera extends PacketWrapper<WrapperPlayServerCamera> {
    private int cameraId;

    public WrapperPlayServerCamera(int cameraId) {
        super(PacketType.Play.Server.CAMERA);
        this.cameraId = cameraId;
    }
}
