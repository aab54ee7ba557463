package org.bukkit.damage;

import org.bukkit.Keyed;
import org.bukkit.NamespacedKey;
import org.bukkit.event.entity.EntityDamageEvent.DamageCause;

/** Stand-in for Bukkit's DamageType: the kinds of damage, each with the cause an event reports. */
public final class DamageType implements Keyed {
    /**
     * Only some types are here; Bukkit's also report exhaustion, scaling and a translation key,
     * which this stub lacks.
     */
    public static final DamageType GENERIC = new DamageType("generic", DamageCause.CUSTOM);
    public static final DamageType FALL = new DamageType("fall", DamageCause.FALL);
    public static final DamageType LAVA = new DamageType("lava", DamageCause.LAVA);
    public static final DamageType MAGIC = new DamageType("magic", DamageCause.MAGIC);
    public static final DamageType THORNS = new DamageType("thorns", DamageCause.THORNS);
    public static final DamageType MOB_ATTACK = new DamageType("mob_attack", DamageCause.ENTITY_ATTACK);
    public static final DamageType PLAYER_ATTACK = new DamageType("player_attack", DamageCause.ENTITY_ATTACK);
    public static final DamageType EXPLOSION = new DamageType("explosion", DamageCause.BLOCK_EXPLOSION);
    public static final DamageType PLAYER_EXPLOSION = new DamageType("player_explosion", DamageCause.ENTITY_EXPLOSION);
    public static final DamageType ON_FIRE = new DamageType("on_fire", DamageCause.FIRE_TICK);
    public static final DamageType IN_WALL = new DamageType("in_wall", DamageCause.SUFFOCATION);
    public static final DamageType FALLING_ANVIL = new DamageType("falling_anvil", DamageCause.FALLING_BLOCK);
    public static final DamageType STARVE = new DamageType("starve", DamageCause.STARVATION);
    public static final DamageType OUT_OF_WORLD = new DamageType("out_of_world", DamageCause.VOID);

    private final String key;
    private final DamageCause cause;

    private DamageType(String key, DamageCause cause) {
        this.key = key;
        this.cause = cause;
    }

    @Override
    public NamespacedKey getKey() { return NamespacedKey.minecraft(key); }

    /** Stand-in host: the cause a damage event of this type reports. */
    public DamageCause cause() { return cause; }

    @Override
    public String toString() { return key; }
}
