package org.bukkit;

import java.util.UUID;
import org.bukkit.entity.Player;

/** Stand-in for Bukkit's OfflinePlayer: a player known by name and id, online or not. */
public interface OfflinePlayer {
    String getName();

    UUID getUniqueId();

    /** The online player, or null while offline. */
    Player getPlayer();

    boolean isOnline();

    boolean isOp();
}
