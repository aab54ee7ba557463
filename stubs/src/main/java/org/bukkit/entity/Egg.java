package org.bukkit.entity;

/** Stand-in for Bukkit's Egg: flies and breaks on what it hits. */
public class Egg extends Projectile {
    @Override
    public void tick() {
        super.tick();
        fly();
    }
}
