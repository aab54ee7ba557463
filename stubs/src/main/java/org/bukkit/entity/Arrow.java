package org.bukkit.entity;

import standin.Out;

/** Stand-in for Bukkit's Arrow: flies, hurts what it hits by its speed, and sticks in the ground. */
public class Arrow extends Projectile {
    private boolean inGround;

    @Override
    public void tick() {
        super.tick();
        if (!inGround) {
            fly();
        }
    }

    @Override
    protected void hit(LivingEntity entity) {
        if (entity != null) {
            super.hit(entity);
        } else {
            inGround = true;
            velocity.zero();
            Out.line("world", this + " lands at " + Out.xyz(location));
        }
    }

    @Override
    protected double damage() {
        return Math.ceil(velocity.length() * 2);
    }
}
