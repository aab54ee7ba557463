package org.bukkit.entity;

/** Stand-in for Bukkit's Arrow. */
public class Arrow extends Projectile {
}
