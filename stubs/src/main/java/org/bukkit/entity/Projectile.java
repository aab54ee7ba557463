package org.bukkit.entity;

import org.bukkit.block.Block;
import org.bukkit.event.entity.EntityDamageEvent.DamageCause;
import org.bukkit.event.entity.ProjectileHitEvent;
import org.bukkit.projectiles.ProjectileSource;
import org.bukkit.util.Vector;

/** Stand-in for Bukkit's Projectile: an entity that something shot. */
public abstract class Projectile extends Entity {
    private ProjectileSource shooter;

    public ProjectileSource getShooter() { return shooter; }
    public void setShooter(ProjectileSource source) { shooter = source; }

    /**
     * Stand-in host: one tick of flight, for the kinds that call it. It moves by its velocity, in
     * steps of at most a quarter block, under gravity unless it has none. The first living entity
     * (not its shooter) or solid block on the way is hit: ProjectileHitEvent fires and, unless it
     * is cancelled, hit says what follows.
     */
    protected void fly() {
        if (removed) {
            return;
        }
        if (hasGravity()) {
            velocity.setY(velocity.getY() - 0.03);
        }
        int steps = Math.max(1, (int) Math.ceil(velocity.length() / 0.25));
        Vector step = velocity.clone().multiply(1.0 / steps);
        for (int i = 0; i < steps; i++) {
            location.add(step);
            LivingEntity entity = getWorld().getLivingEntities().stream()
                .filter(e -> e != shooter && !e.isDead() && e.encloses(location)).findFirst().orElse(null);
            Block block = location.getBlock();
            if (entity != null || block.getType().isSolid()) {
                if (!new ProjectileHitEvent(this, entity, entity == null ? block : null, null).<ProjectileHitEvent>call().isCancelled()) {
                    hit(entity);
                }
                return;
            }
        }
        velocity.multiply(0.99);
    }

    /** Stand-in host: what a hit does; by default the entity takes the damage and the projectile breaks. */
    protected void hit(LivingEntity entity) {
        if (entity != null) {
            entity.hurt(damage(), DamageCause.PROJECTILE, this, null);
        }
        remove();
    }

    /** Stand-in host: the damage a hit deals; snowballs and eggs only knock. */
    protected double damage() {
        return 0;
    }
}
