package org.bukkit.entity;

/** Stand-in for Bukkit's Enemy: a hostile mob. */
public interface Enemy {
}
