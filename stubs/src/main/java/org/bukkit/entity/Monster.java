package org.bukkit.entity;

/** Stand-in for Bukkit's Monster. */
public class Monster extends Creature implements Enemy {
}
