package org.bukkit.event.entity;

import org.bukkit.damage.DamageSource;
import org.bukkit.entity.Entity;
import org.bukkit.event.Cancellable;

/** Stand-in for Bukkit's EntityDamageEvent: damage about to be taken; armour and the like are not modelled, so the final damage is the damage. */
public class EntityDamageEvent extends EntityEvent implements Cancellable {
    public enum DamageCause {
        KILL, WORLD_BORDER, CONTACT, ENTITY_ATTACK, ENTITY_SWEEP_ATTACK, PROJECTILE, SUFFOCATION, FALL, FIRE, FIRE_TICK, MELTING,
        LAVA, DROWNING, BLOCK_EXPLOSION, ENTITY_EXPLOSION, VOID, LIGHTNING, SUICIDE, STARVATION, POISON, MAGIC, WITHER,
        FALLING_BLOCK, THORNS, DRAGON_BREATH, CUSTOM, FLY_INTO_WALL, HOT_FLOOR, CAMPFIRE, CRAMMING, DRYOUT, FREEZE, SONIC_BOOM
    }

    private final DamageCause cause;
    private final DamageSource damageSource;
    private double damage;

    public EntityDamageEvent(Entity damagee, DamageCause cause, DamageSource damageSource, double damage) {
        super(damagee);
        this.cause = cause;
        this.damageSource = damageSource;
        this.damage = damage;
    }

    public DamageCause getCause() { return cause; }
    public DamageSource getDamageSource() { return damageSource; }
    public double getDamage() { return damage; }
    /**
     * Here this replaces the whole damage; in Bukkit, setDamage sets only the base damage and
     * rescales the armour and other modifiers to match.
     */
    public void setDamage(double damage) { this.damage = damage; }
    public double getFinalDamage() { return damage; }
}
