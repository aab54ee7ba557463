package org.bukkit.entity;

/** Stand-in for Bukkit's Squid. */
public class Squid extends Creature {
}
