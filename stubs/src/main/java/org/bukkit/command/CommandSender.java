package org.bukkit.command;

import org.bukkit.Server;
import org.bukkit.permissions.Permissible;

/** Stand-in for Bukkit's CommandSender: who sends a command and reads the answer. */
public interface CommandSender extends Permissible {
    void sendMessage(String message);

    default void sendMessage(String... messages) {
        for (String message : messages) {
            sendMessage(message);
        }
    }

    String getName();

    default Server getServer() {
        return org.bukkit.Bukkit.getServer();
    }
}
