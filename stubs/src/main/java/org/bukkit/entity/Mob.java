package org.bukkit.entity;

import standin.Out;

/** Stand-in for Bukkit's Mob: a living entity with a target it goes after. */
public class Mob extends LivingEntity {
    private LivingEntity target;

    public LivingEntity getTarget() { return target; }

    /** Sets what the mob goes after; players see it turn to chase a new target. */
    public void setTarget(LivingEntity target) {
        if (target != null && target != this.target) {
            Out.line("world", this + " goes after " + target.getName());
        }
        this.target = target;
    }
}
