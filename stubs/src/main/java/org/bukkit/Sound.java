package org.bukkit;

import java.util.Locale;

/** Stand-in for Bukkit's Sound: the sounds the plug-in plays, each with its game key. */
public enum Sound implements Keyed {
    BLOCK_ANVIL_LAND, BLOCK_FIRE_EXTINGUISH, BLOCK_STONE_STEP, BLOCK_GRASS_STEP, BLOCK_GRAVEL_STEP, BLOCK_SAND_STEP,
    BLOCK_WOOD_STEP;

    @Override
    public NamespacedKey getKey() {
        return NamespacedKey.minecraft(name().toLowerCase(Locale.ROOT).replace('_', '.'));
    }
}
