/*
 * Entity kinds and their classes. Unlike Bukkit, many mobs report a shared class (Monster, Mob,
 * Animals) rather than their own, and isSpawnable holds for all but PLAYER instead of a per-kind
 * flag.
 */
package org.bukkit.entity;

import java.util.Locale;
import org.bukkit.Keyed;
import org.bukkit.NamespacedKey;

/** Stand-in for Bukkit's EntityType: each kind of entity with the class the server makes for it. */
public enum EntityType implements Keyed {
    PLAYER(Player.class), ITEM(Item.class), EXPERIENCE_ORB(ExperienceOrb.class), FALLING_BLOCK(FallingBlock.class),
    TNT(TNTPrimed.class), FIREBALL(Fireball.class), ARROW(Arrow.class), SNOWBALL(Snowball.class), EGG(Egg.class),
    POTION(ThrownPotion.class), AREA_EFFECT_CLOUD(AreaEffectCloud.class), ARMOR_STAND(ArmorStand.class),
    LIGHTNING_BOLT(LightningStrike.class), CREEPER(Creeper.class), COW(Cow.class), SQUID(Squid.class), VILLAGER(Villager.class),
    IRON_GOLEM(IronGolem.class), RABBIT(Rabbit.class), SILVERFISH(Silverfish.class), ZOMBIE(Monster.class),
    SKELETON(Monster.class), SPIDER(Monster.class), ENDERMAN(Monster.class), WITCH(Monster.class), WITHER_SKELETON(Monster.class),
    ZOMBIFIED_PIGLIN(Monster.class), SLIME(Mob.class), MAGMA_CUBE(Mob.class), BAT(Mob.class), WOLF(Animals.class),
    PIG(Animals.class), SHEEP(Animals.class), CHICKEN(Animals.class);

    private final Class<? extends Entity> entityClass;

    EntityType(Class<? extends Entity> entityClass) {
        this.entityClass = entityClass;
    }

    public Class<? extends Entity> getEntityClass() { return entityClass; }
    public boolean isAlive() { return LivingEntity.class.isAssignableFrom(entityClass); }
    public boolean isSpawnable() { return this != PLAYER; }

    @Override
    public NamespacedKey getKey() { return NamespacedKey.minecraft(name().toLowerCase(Locale.ROOT)); }

    /** Stand-in host: the type the server makes for a requested class (the first whose class it is). */
    public static EntityType of(Class<?> type) {
        for (EntityType entityType : values()) {
            if (entityType.entityClass == type) {
                return entityType;
            }
        }
        throw new IllegalArgumentException("Cannot spawn an entity for " + type.getName());
    }
}
