package org.bukkit.entity;

/** Stand-in for Bukkit's Mob: a living entity with a target it goes after. */
public class Mob extends LivingEntity {
    private LivingEntity target;

    public LivingEntity getTarget() { return target; }
    public void setTarget(LivingEntity target) { this.target = target; }
}
