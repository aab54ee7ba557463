package com.github.retrooper.packetevents.protocol.entity.type;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for PacketEvents' EntityTypes: the entity kinds this server has, in their hierarchy. */
public final class EntityTypes {
    private static final List<EntityType> ALL = new ArrayList<>();

    /**
     * Only these kinds exist in this stub, while PacketEvents defines every vanilla entity kind.
     * getByName and values see just this list, so a kind the library knows, such as a horse, gives
     * null here.
     */
    public static final EntityType ENTITY = define("entity", null);
    public static final EntityType LIVINGENTITY = define("livingentity", ENTITY);
    public static final EntityType ABSTRACT_INSENTIENT = define("abstract_insentient", LIVINGENTITY);
    public static final EntityType ABSTRACT_CREATURE = define("abstract_creature", ABSTRACT_INSENTIENT);
    public static final EntityType ABSTRACT_MONSTER = define("abstract_monster", ABSTRACT_CREATURE);
    public static final EntityType ABSTRACT_ANIMAL = define("abstract_animal", ABSTRACT_CREATURE);
    public static final EntityType PLAYER = define("player", LIVINGENTITY);
    public static final EntityType ARMOR_STAND = define("armor_stand", LIVINGENTITY);
    public static final EntityType LIGHTNING_BOLT = define("lightning_bolt", ENTITY);
    public static final EntityType ITEM = define("item", ENTITY);
    public static final EntityType FALLING_BLOCK = define("falling_block", ENTITY);
    public static final EntityType TNT = define("tnt", ENTITY);
    public static final EntityType CREEPER = define("creeper", ABSTRACT_MONSTER);
    public static final EntityType ZOMBIE = define("zombie", ABSTRACT_MONSTER);
    public static final EntityType SKELETON = define("skeleton", ABSTRACT_MONSTER);
    public static final EntityType SPIDER = define("spider", ABSTRACT_MONSTER);
    public static final EntityType ENDERMAN = define("enderman", ABSTRACT_MONSTER);
    public static final EntityType WITCH = define("witch", ABSTRACT_MONSTER);
    public static final EntityType WITHER_SKELETON = define("wither_skeleton", ABSTRACT_MONSTER);
    public static final EntityType ZOMBIFIED_PIGLIN = define("zombified_piglin", ABSTRACT_MONSTER);
    public static final EntityType SILVERFISH = define("silverfish", ABSTRACT_MONSTER);
    public static final EntityType SLIME = define("slime", ABSTRACT_INSENTIENT);
    public static final EntityType MAGMA_CUBE = define("magma_cube", SLIME);
    public static final EntityType BAT = define("bat", ABSTRACT_INSENTIENT);
    public static final EntityType SQUID = define("squid", ABSTRACT_CREATURE);
    public static final EntityType VILLAGER = define("villager", ABSTRACT_CREATURE);
    public static final EntityType IRON_GOLEM = define("iron_golem", ABSTRACT_CREATURE);
    public static final EntityType COW = define("cow", ABSTRACT_ANIMAL);
    public static final EntityType PIG = define("pig", ABSTRACT_ANIMAL);
    public static final EntityType SHEEP = define("sheep", ABSTRACT_ANIMAL);
    public static final EntityType CHICKEN = define("chicken", ABSTRACT_ANIMAL);
    public static final EntityType RABBIT = define("rabbit", ABSTRACT_ANIMAL);
    public static final EntityType WOLF = define("wolf", ABSTRACT_ANIMAL);

    private EntityTypes() {
    }

    private static EntityType define(String key, EntityType parent) {
        EntityType type = new EntityType(key, parent);
        ALL.add(type);
        return type;
    }

    /** The kind named "creeper" or "minecraft:creeper", or null. */
    public static EntityType getByName(String name) {
        String key = name.startsWith("minecraft:") ? name.substring("minecraft:".length()) : name;
        return ALL.stream().filter(t -> t.getName().getKey().equals(key)).findFirst().orElse(null);
    }

    public static List<EntityType> values() { return List.copyOf(ALL); }

    public static boolean isTypeInstanceOf(EntityType type, EntityType parent) {
        return type != null && type.isInstanceOf(parent);
    }
}
