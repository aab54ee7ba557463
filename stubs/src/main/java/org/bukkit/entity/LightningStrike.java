package org.bukkit.entity;

/** Stand-in for Bukkit's LightningStrike: gone after a moment. */
public class LightningStrike extends Entity {
    @Override
    public void tick() {
        super.tick();
        if (ticksLived >= 2) {
            remove();
        }
    }
}
