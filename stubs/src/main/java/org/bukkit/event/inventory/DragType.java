package org.bukkit.event.inventory;

/** Stand-in for Bukkit's DragType. */
public enum DragType {
    SINGLE, EVEN
}
