package org.bukkit.entity;

/** Stand-in for Bukkit's Animals. */
public class Animals extends Creature {
}
