package org.bukkit.entity;

/** Stand-in for Bukkit's Fireball: flies with its velocity and explodes with its yield on the first solid block. */
public class Fireball extends Projectile implements Explosive {
    private float yield = 1;
    private boolean incendiary = true;

    @Override public float getYield() { return yield; }
    @Override public void setYield(float yield) { this.yield = yield; }
    @Override public boolean isIncendiary() { return incendiary; }
    @Override public void setIsIncendiary(boolean isIncendiary) { incendiary = isIncendiary; }

    @Override
    public void tick() {
        super.tick();
        if (removed) {
            return;
        }
        location.add(velocity);
        if (location.getBlock().getType().isSolid() || ticksLived > 1200) {
            remove();
            getWorld().explode(this, getLocation(), yield, incendiary, true);
        }
    }
}
