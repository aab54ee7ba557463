package org.bukkit.entity;

/** Stand-in for Bukkit's IronGolem. */
public class IronGolem extends Creature {
}
