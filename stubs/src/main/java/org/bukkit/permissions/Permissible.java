package org.bukkit.permissions;

/** Stand-in for Bukkit's Permissible: something that holds permissions. */
public interface Permissible {
    boolean hasPermission(String name);

    boolean isOp();
}
