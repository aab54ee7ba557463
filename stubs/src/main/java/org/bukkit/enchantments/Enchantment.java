package org.bukkit.enchantments;

import java.io.Serializable;
import org.bukkit.Keyed;
import org.bukkit.NamespacedKey;

/** Stand-in for Bukkit's Enchantment: the enchantments by key, each with its highest level. */
public final class Enchantment implements Keyed, Serializable {
    /**
     * Only eleven enchantments are here, and none can check items or conflicts as Bukkit's
     * canEnchantItem and conflictsWith do.
     */
    public static final Enchantment PROTECTION = new Enchantment("protection", 4);
    public static final Enchantment SHARPNESS = new Enchantment("sharpness", 5);
    public static final Enchantment UNBREAKING = new Enchantment("unbreaking", 3);
    public static final Enchantment EFFICIENCY = new Enchantment("efficiency", 5);
    public static final Enchantment THORNS = new Enchantment("thorns", 3);
    public static final Enchantment KNOCKBACK = new Enchantment("knockback", 2);
    public static final Enchantment FIRE_ASPECT = new Enchantment("fire_aspect", 2);
    public static final Enchantment LOOTING = new Enchantment("looting", 3);
    public static final Enchantment MENDING = new Enchantment("mending", 1);
    public static final Enchantment BINDING_CURSE = new Enchantment("binding_curse", 1);
    public static final Enchantment VANISHING_CURSE = new Enchantment("vanishing_curse", 1);

    private final String key;
    private final int maxLevel;

    private Enchantment(String key, int maxLevel) {
        this.key = key;
        this.maxLevel = maxLevel;
    }

    @Override
    public NamespacedKey getKey() { return NamespacedKey.minecraft(key); }
    public int getMaxLevel() { return maxLevel; }

    @Override
    public boolean equals(Object o) { return o instanceof Enchantment e && e.key.equals(key); }

    @Override
    public int hashCode() { return key.hashCode(); }

    @Override
    public String toString() { return key; }
}
