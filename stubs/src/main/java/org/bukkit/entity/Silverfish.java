package org.bukkit.entity;

/** Stand-in for Bukkit's Silverfish. */
public class Silverfish extends Monster {
}
