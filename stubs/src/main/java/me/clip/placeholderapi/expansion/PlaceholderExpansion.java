package me.clip.placeholderapi.expansion;

import me.clip.placeholderapi.PlaceholderAPI;
import org.bukkit.OfflinePlayer;
import org.bukkit.entity.Player;

/** Stand-in for PlaceholderAPI's PlaceholderExpansion: answers the placeholders of one identifier. */
public abstract class PlaceholderExpansion {
    public abstract String getIdentifier();

    public abstract String getAuthor();

    public abstract String getVersion();

    public boolean persist() {
        return false;
    }

    /** By default, online players are asked through onPlaceholderRequest. */
    public String onRequest(OfflinePlayer player, String params) {
        // Offline or null players get null here, while PlaceholderAPI instead calls
        // onPlaceholderRequest with a null player.
        return player != null && player.getPlayer() != null ? onPlaceholderRequest(player.getPlayer(), params) : null;
    }

    public String onPlaceholderRequest(Player player, String params) {
        return null;
    }

    public boolean register() {
        return PlaceholderAPI.Registry.register(this);
    }

    public boolean unregister() {
        return PlaceholderAPI.Registry.unregister(this);
    }

    public boolean isRegistered() {
        return PlaceholderAPI.Registry.isRegistered(this);
    }
}
