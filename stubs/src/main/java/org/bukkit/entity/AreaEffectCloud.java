package org.bukkit.entity;

/** Stand-in for Bukkit's AreaEffectCloud: a lingering potion's cloud. */
public class AreaEffectCloud extends Entity {
    private float radius = 3;

    public float getRadius() { return radius; }
    public void setRadius(float radius) { this.radius = radius; }
}
