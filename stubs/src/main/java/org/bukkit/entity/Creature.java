package org.bukkit.entity;

/** Stand-in for Bukkit's Creature. */
public class Creature extends Mob {
}
