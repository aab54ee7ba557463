package org.bukkit.entity;

/** Stand-in for Bukkit's Cow. */
public class Cow extends Animals {
}
