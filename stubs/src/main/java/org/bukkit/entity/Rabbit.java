package org.bukkit.entity;

/** Stand-in for Bukkit's Rabbit. */
public class Rabbit extends Animals {
}
