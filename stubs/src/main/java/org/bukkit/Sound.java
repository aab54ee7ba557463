package org.bukkit;

import java.util.Locale;

/** Stand-in for Bukkit's Sound: the sounds the plug-in plays, each with its game key. */
public enum Sound implements Keyed {
    BLOCK_ANVIL_LAND, BLOCK_FIRE_EXTINGUISH, BLOCK_STONE_STEP, BLOCK_GRASS_STEP, BLOCK_GRAVEL_STEP, BLOCK_SAND_STEP,
    BLOCK_WOOD_STEP, ENTITY_PLAYER_HURT, ENTITY_PLAYER_DEATH, ENTITY_GENERIC_EXPLODE, ENTITY_CREEPER_PRIMED,
    ENTITY_ITEM_BREAK, ENTITY_EXPERIENCE_ORB_PICKUP, ENTITY_CHICKEN_EGG, ENTITY_SNOWBALL_THROW;

    @Override
    public NamespacedKey getKey() {
        return NamespacedKey.minecraft(name().toLowerCase(Locale.ROOT).replace('_', '.'));
    }
}
