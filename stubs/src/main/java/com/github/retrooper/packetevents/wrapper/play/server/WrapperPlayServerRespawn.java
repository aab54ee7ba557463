package com.github.retrooper.packetevents.wrapper.play.server;

import com.github.retrooper.packetevents.event.PacketSendEvent;
import com.github.retrooper.packetevents.protocol.player.GameMode;
import com.github.retrooper.packetevents.wrapper.PacketWrapper;

/** Stand-in for PacketEvents' WrapperPlayServerRespawn: the client comes back into a world, in a game mode. */
public class WrapperPlayServerRespawn extends PacketWrapper<WrapperPlayServerRespawn> {
    private GameMode gameMode;

    public WrapperPlayServerRespawn(PacketSendEvent event) {
        super(event);
    }

    public GameMode getGameMode() { return gameMode; }
    public void setGameMode(GameMode gameMode) { this.gameMode = gameMode; }
}
