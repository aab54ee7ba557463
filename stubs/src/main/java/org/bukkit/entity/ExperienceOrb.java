package org.bukkit.entity;

/** Stand-in for Bukkit's ExperienceOrb. */
public class ExperienceOrb extends Entity {
    private int experience;

    public int getExperience() { return experience; }
    public void setExperience(int value) { experience = value; }
}
