package org.bukkit.entity;

/** Stand-in for Bukkit's Explosive: an entity that explodes with a yield. */
public interface Explosive {
    float getYield();

    void setYield(float yield);

    boolean isIncendiary();

    void setIsIncendiary(boolean isIncendiary);
}
