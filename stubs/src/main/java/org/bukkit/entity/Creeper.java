package org.bukkit.entity;

/** Stand-in for Bukkit's Creeper: falls, and once ignited, explodes when its fuse runs out. */
public class Creeper extends Monster {
    private boolean powered;
    private int maxFuseTicks = 30;
    private int fuseTicks;
    private int explosionRadius = 3;
    private boolean ignited;

    public boolean isPowered() { return powered; }
    public void setPowered(boolean value) { powered = value; }
    public int getMaxFuseTicks() { return maxFuseTicks; }
    public void setMaxFuseTicks(int ticks) { maxFuseTicks = ticks; }
    public int getFuseTicks() { return fuseTicks; }
    public void setFuseTicks(int ticks) { fuseTicks = ticks; }
    public void ignite() { ignited = true; }

    /** Explodes at once, as when the fuse runs out; EntityExplodeEvent may stop it. */
    public void explode() {
        if (getWorld().explode(this, getLocation(), explosionRadius * (powered ? 2f : 1f), false, true)) {
            remove();
        } else {
            ignited = false;
            fuseTicks = 0;
        }
    }

    @Override
    public void tick() {
        super.tick();
        if (isDead()) {
            return;
        }
        fall();
        if (ignited && ++fuseTicks >= maxFuseTicks) {
            explode();
        }
    }
}
