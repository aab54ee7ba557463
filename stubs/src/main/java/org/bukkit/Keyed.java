package org.bukkit;

/** Stand-in for Bukkit's Keyed: something with a namespaced key. */
public interface Keyed {
    NamespacedKey getKey();
}
