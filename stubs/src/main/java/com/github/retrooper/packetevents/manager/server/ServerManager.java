package com.github.retrooper.packetevents.manager.server;

/** Stand-in for PacketEvents' ServerManager: the server's game version. */
public class ServerManager {
    public ServerVersion getVersion() { return ServerVersion.V_1_19_4; }
}
