package org.bukkit.entity;

/** Stand-in for Bukkit's Snowball: flies and breaks on what it hits. */
public class Snowball extends Projectile {
    @Override
    public void tick() {
        super.tick();
        fly();
    }
}
