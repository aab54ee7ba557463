package org.bukkit;

/** Stand-in for Bukkit's Nameable: something that can carry a custom name. */
public interface Nameable {
    String getCustomName();

    void setCustomName(String name);
}
