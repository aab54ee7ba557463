package org.bukkit.entity;

import java.util.ArrayList;
import java.util.List;
import org.bukkit.event.entity.AreaEffectCloudApplyEvent;

/**
 * Stand-in for Bukkit's AreaEffectCloud: a lingering potion's cloud, which every 5 ticks for 30
 * seconds reaches the living within its radius (AreaEffectCloudApplyEvent); the stand-in's
 * potions carry no effects.
 */
public class AreaEffectCloud extends Entity {
    private float radius = 3;

    public float getRadius() { return radius; }
    public void setRadius(float radius) { this.radius = radius; }

    @Override
    public void tick() {
        super.tick();
        if (ticksLived > 600) {
            remove();
        } else if (ticksLived % 5 == 0) {
            List<LivingEntity> affected = new ArrayList<>(getWorld().getLivingEntities().stream()
                .filter(e -> e.getLocation().distance(location) <= radius).toList());
            new AreaEffectCloudApplyEvent(this, affected).call();
        }
    }
}
