package org.bukkit.entity;

/** Stand-in for Bukkit's TNTPrimed: falls, and explodes with its yield when the fuse runs out. */
public class TNTPrimed extends Entity implements Explosive {
    private int fuseTicks = 80;
    private float yield = 4;
    private boolean incendiary;
    private Entity source;

    public int getFuseTicks() { return fuseTicks; }
    public void setFuseTicks(int fuseTicks) { this.fuseTicks = fuseTicks; }
    @Override public float getYield() { return yield; }
    @Override public void setYield(float yield) { this.yield = yield; }
    @Override public boolean isIncendiary() { return incendiary; }
    @Override public void setIsIncendiary(boolean isIncendiary) { incendiary = isIncendiary; }
    public Entity getSource() { return source; }
    public void setSource(Entity source) { this.source = source; }

    @Override
    public void tick() {
        super.tick();
        if (removed) {
            return;
        }
        fall();
        if (--fuseTicks <= 0) {
            remove();
            getWorld().explode(this, getLocation(), yield, incendiary, true);
        }
    }
}
