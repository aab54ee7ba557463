package org.bukkit.event.player;

import org.bukkit.Location;
import org.bukkit.entity.Player;

/** Stand-in for Bukkit's PlayerRespawnEvent: where a dead player comes back. */
public class PlayerRespawnEvent extends PlayerEvent {
    private Location respawnLocation;
    private final boolean isBedSpawn;

    public PlayerRespawnEvent(Player player, Location respawnLocation, boolean isBedSpawn) {
        super(player);
        this.respawnLocation = respawnLocation;
        this.isBedSpawn = isBedSpawn;
    }

    /**
     * Bukkit also has setRespawnLocation; here the location cannot be changed.
     */
    public Location getRespawnLocation() { return respawnLocation; }
    public boolean isBedSpawn() { return isBedSpawn; }
}
