package org.bukkit.entity;

/** Stand-in for Bukkit's Villager. */
public class Villager extends Creature {
}
