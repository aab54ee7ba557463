package org.bukkit.entity;

/** Stand-in for Bukkit's Rabbit. */
public class Rabbit extends Animals {
    /**
     * Only two of the rabbit types that Bukkit's Rabbit.Type has.
     */
    public enum Type {
        BROWN, THE_KILLER_BUNNY
    }

    private Type rabbitType = Type.BROWN;

    public Type getRabbitType() { return rabbitType; }
    public void setRabbitType(Type type) { rabbitType = type; }
}
