package com.github.retrooper.packetevents.manager.player;

import com.github.retrooper.packetevents.protocol.player.User;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import org.bukkit.entity.Player;

/** Stand-in for PacketEvents' PlayerManager: one User, the player's connection, per online player. */
public class PlayerManager {
    private final Map<java.util.UUID, User> users = new ConcurrentHashMap<>();

    public User getUser(Object player) {
        Player bukkit = (Player) player;
        return users.computeIfAbsent(bukkit.getUniqueId(), id -> new User(bukkit));
    }

    public int getPing(Object player) { return ((Player) player).getPing(); }

    /** Sends the packet to the player's connection, through the listeners. */
    public void sendPacket(Object player, com.github.retrooper.packetevents.wrapper.PacketWrapper<?> packet) {
        getUser(player).sendPacket(packet);
    }

    /** Stand-in host: the player's connection closed. */
    public void disconnect(Player player) {
        User user = users.remove(player.getUniqueId());
        if (user != null) {
            user.closeConnection();
        }
    }

    /** Stand-in host: every connection runs the writes it was holding back that are now due. */
    public void tick() {
        users.values().forEach(User::tick);
    }
}
