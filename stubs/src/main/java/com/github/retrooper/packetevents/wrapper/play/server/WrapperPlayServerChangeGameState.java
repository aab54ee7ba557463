package com.github.retrooper.packetevents.wrapper.play.server;

import com.github.retrooper.packetevents.event.PacketSendEvent;
import com.github.retrooper.packetevents.protocol.packettype.PacketType;
import com.github.retrooper.packetevents.wrapper.PacketWrapper;

/** Stand-in for PacketEvents' WrapperPlayServerChangeGameState: a change of the client's game state, such as rain. */
public class WrapperPlayServerChangeGameState extends PacketWrapper<WrapperPlayServerChangeGameState> {
    public enum Reason {
        BEGIN_RAINING, END_RAINING, RAIN_LEVEL_CHANGE, THUNDER_LEVEL_CHANGE
    }

    private Reason reason;
    private float value;

    public WrapperPlayServerChangeGameState(Reason reason, float value) {
        super(PacketType.Play.Server.CHANGE_GAME_STATE);
        this.reason = reason;
        this.value = value;
    }

    public WrapperPlayServerChangeGameState(PacketSendEvent event) {
        super(event);
    }

    public Reason getReason() { return reason; }
}
