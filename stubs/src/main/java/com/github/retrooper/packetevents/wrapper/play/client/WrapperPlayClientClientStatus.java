package com.github.retrooper.packetevents.wrapper.play.client;

import com.github.retrooper.packetevents.event.PacketReceiveEvent;
import com.github.retrooper.packetevents.protocol.packettype.PacketType;
import com.github.retrooper.packetevents.wrapper.PacketWrapper;

/** Stand-in for PacketEvents' WrapperPlayClientClientStatus: the client asks to respawn, or for its statistics. */
public class WrapperPlayClientClientStatus extends PacketWrapper<WrapperPlayClientClientStatus> {
    /**
     * Only respawn here; PacketEvents also has the statistics request.
     */
    public enum Action {
        PERFORM_RESPAWN
    }

    private Action action;

    public WrapperPlayClientClientStatus(Action action) {
        super(PacketType.Play.Client.CLIENT_STATUS);
        this.action = action;
    }

    public WrapperPlayClientClientStatus(PacketReceiveEvent event) {
        super(event);
    }

    public Action getAction() { return action; }
}
