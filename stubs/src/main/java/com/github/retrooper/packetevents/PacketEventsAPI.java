package com.github.retrooper.packetevents;

import com.github.retrooper.packetevents.event.EventManager;
import com.github.retrooper.packetevents.manager.player.PlayerManager;
import com.github.retrooper.packetevents.manager.server.ServerManager;

/** Stand-in for PacketEvents' API: its server, player and event managers. */
public class PacketEventsAPI {
    /**
     * PacketEvents' API is abstract, its platform supplying the managers; this stub builds them
     * here.
     */
    private final ServerManager serverManager = new ServerManager();
    private final PlayerManager playerManager = new PlayerManager();
    private final EventManager eventManager = new EventManager();

    public ServerManager getServerManager() { return serverManager; }
    public PlayerManager getPlayerManager() { return playerManager; }
    public EventManager getEventManager() { return eventManager; }
}
