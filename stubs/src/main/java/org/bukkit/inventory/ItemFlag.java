package org.bukkit.inventory;

/** Stand-in for Bukkit's ItemFlag: parts of an item's tooltip to hide. */
public enum ItemFlag {
    HIDE_ENCHANTS, HIDE_ATTRIBUTES, HIDE_UNBREAKABLE, HIDE_DESTROYS, HIDE_PLACED_ON, HIDE_ADDITIONAL_TOOLTIP, HIDE_DYE,
    HIDE_ARMOR_TRIM, HIDE_STORED_ENCHANTS
}
