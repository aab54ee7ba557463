package org.bukkit.entity;

/** Stand-in for Bukkit's Egg. */
public class Egg extends Projectile {
}
