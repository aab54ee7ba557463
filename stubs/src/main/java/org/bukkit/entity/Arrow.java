package org.bukkit.entity;

import standin.Out;

/** Stand-in for Bukkit's Arrow: flies along its velocity under gravity until it lands. */
public class Arrow extends Projectile {
    @Override
    public void tick() {
        super.tick();
        if (!isOnGround()) {
            fall();
            if (isOnGround()) {
                Out.line("world", this + " lands at " + Out.xyz(location));
            }
        }
    }
}
