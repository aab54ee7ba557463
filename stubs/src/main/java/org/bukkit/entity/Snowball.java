package org.bukkit.entity;

/** Stand-in for Bukkit's Snowball. */
public class Snowball extends Projectile {
}
