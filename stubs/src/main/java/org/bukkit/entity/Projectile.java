package org.bukkit.entity;

import org.bukkit.projectiles.ProjectileSource;

/** Stand-in for Bukkit's Projectile: an entity that something shot. */
public abstract class Projectile extends Entity {
    private ProjectileSource shooter;

    public ProjectileSource getShooter() { return shooter; }
    public void setShooter(ProjectileSource source) { shooter = source; }
}
