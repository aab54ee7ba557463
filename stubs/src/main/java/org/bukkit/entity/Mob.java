package org.bukkit.entity;

import standin.Out;
import standin.PathNavigation;

/** Stand-in for Bukkit's Mob: a living entity with a target it goes after. */
public class Mob extends LivingEntity {
    private LivingEntity target;
    private final PathNavigation navigation = new PathNavigation(this);

    public LivingEntity getTarget() { return target; }

    /** Sets what the mob goes after; players see it turn to chase a new target. */
    public void setTarget(LivingEntity target) {
        if (target != null && target != this.target) {
            Out.line("world", this + " goes after " + target.getName());
        }
        this.target = target;
    }

    /** The path-finder of the server's own mob, which getHandle gives. */
    public PathNavigation getNavigation() { return navigation; }

    /** Stand-in host: a tick walks the mob along its path. */
    @Override
    public void tick() {
        super.tick();
        if (!isDead()) {
            navigation.tick();
        }
    }
}
