package org.bukkit.potion;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import org.bukkit.Keyed;
import org.bukkit.NamespacedKey;

/** Stand-in for Bukkit's PotionEffectType: the status effects, by key. */
public final class PotionEffectType implements Keyed {
    /**
     * Bukkit also finds effects by key or by name through getByKey, getByName and its registry,
     * while this stub offers only values, which copies this list.
     */
    static final List<PotionEffectType> ALL = new ArrayList<>();

    public static final PotionEffectType SPEED = new PotionEffectType("speed", false);
    public static final PotionEffectType SLOWNESS = new PotionEffectType("slowness", false);
    public static final PotionEffectType HASTE = new PotionEffectType("haste", false);
    public static final PotionEffectType MINING_FATIGUE = new PotionEffectType("mining_fatigue", false);
    public static final PotionEffectType STRENGTH = new PotionEffectType("strength", false);
    public static final PotionEffectType INSTANT_HEALTH = new PotionEffectType("instant_health", true);
    public static final PotionEffectType INSTANT_DAMAGE = new PotionEffectType("instant_damage", true);
    public static final PotionEffectType JUMP_BOOST = new PotionEffectType("jump_boost", false);
    public static final PotionEffectType NAUSEA = new PotionEffectType("nausea", false);
    public static final PotionEffectType REGENERATION = new PotionEffectType("regeneration", false);
    public static final PotionEffectType RESISTANCE = new PotionEffectType("resistance", false);
    public static final PotionEffectType FIRE_RESISTANCE = new PotionEffectType("fire_resistance", false);
    public static final PotionEffectType WATER_BREATHING = new PotionEffectType("water_breathing", false);
    public static final PotionEffectType INVISIBILITY = new PotionEffectType("invisibility", false);
    public static final PotionEffectType BLINDNESS = new PotionEffectType("blindness", false);
    public static final PotionEffectType NIGHT_VISION = new PotionEffectType("night_vision", false);
    public static final PotionEffectType HUNGER = new PotionEffectType("hunger", false);
    public static final PotionEffectType WEAKNESS = new PotionEffectType("weakness", false);
    public static final PotionEffectType POISON = new PotionEffectType("poison", false);
    public static final PotionEffectType WITHER = new PotionEffectType("wither", false);
    public static final PotionEffectType HEALTH_BOOST = new PotionEffectType("health_boost", false);
    public static final PotionEffectType ABSORPTION = new PotionEffectType("absorption", false);
    public static final PotionEffectType SATURATION = new PotionEffectType("saturation", true);
    public static final PotionEffectType GLOWING = new PotionEffectType("glowing", false);
    public static final PotionEffectType LEVITATION = new PotionEffectType("levitation", false);
    public static final PotionEffectType LUCK = new PotionEffectType("luck", false);
    public static final PotionEffectType UNLUCK = new PotionEffectType("unluck", false);
    public static final PotionEffectType SLOW_FALLING = new PotionEffectType("slow_falling", false);
    public static final PotionEffectType CONDUIT_POWER = new PotionEffectType("conduit_power", false);
    public static final PotionEffectType DOLPHINS_GRACE = new PotionEffectType("dolphins_grace", false);
    public static final PotionEffectType BAD_OMEN = new PotionEffectType("bad_omen", false);
    public static final PotionEffectType HERO_OF_THE_VILLAGE = new PotionEffectType("hero_of_the_village", false);
    public static final PotionEffectType DARKNESS = new PotionEffectType("darkness", false);
    public static final PotionEffectType TRIAL_OMEN = new PotionEffectType("trial_omen", false);
    public static final PotionEffectType RAID_OMEN = new PotionEffectType("raid_omen", false);
    public static final PotionEffectType WIND_CHARGED = new PotionEffectType("wind_charged", false);
    public static final PotionEffectType WEAVING = new PotionEffectType("weaving", false);
    public static final PotionEffectType OOZING = new PotionEffectType("oozing", false);
    public static final PotionEffectType INFESTED = new PotionEffectType("infested", false);

    private final String key;
    private final boolean instant;

    private PotionEffectType(String key, boolean instant) {
        this.key = key;
        this.instant = instant;
        ALL.add(this);
    }

    @Override
    public NamespacedKey getKey() { return NamespacedKey.minecraft(key); }
    /**
     * Bukkit keeps legacy names for several effects, giving SLOW for slowness and JUMP for
     * jump_boost, where this stub always upper-cases the key.
     */
    public String getName() { return key.toUpperCase(Locale.ROOT); }
    public boolean isInstant() { return instant; }

    public static PotionEffectType[] values() { return ALL.toArray(new PotionEffectType[0]); }

    @Override
    public String toString() { return "PotionEffectType[" + key + "]"; }
}
