package org.bukkit.event.entity;

import java.util.Collection;
import java.util.Map;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.ThrownPotion;

/** Stand-in for Bukkit's PotionSplashEvent: who a splash potion reaches, each with an intensity. */
public class PotionSplashEvent extends ProjectileHitEvent {
    private final Map<LivingEntity, Double> affectedEntities;

    public PotionSplashEvent(ThrownPotion potion, Entity hitEntity, Block hitBlock, BlockFace hitFace, Map<LivingEntity, Double> affectedEntities) {
        super(potion, hitEntity, hitBlock, hitFace);
        this.affectedEntities = affectedEntities;
    }

    @Override
    public ThrownPotion getEntity() { return (ThrownPotion) entity; }
    public ThrownPotion getPotion() { return getEntity(); }
    /**
     * Bukkit returns a new list; this stub returns the map's live key set, so removing from it
     * drops that entity's intensity too.
     */
    public Collection<LivingEntity> getAffectedEntities() { return affectedEntities.keySet(); }

    public void setIntensity(LivingEntity entity, double intensity) {
        if (intensity <= 0) {
            affectedEntities.remove(entity);
        } else {
            affectedEntities.put(entity, Math.min(intensity, 1));
        }
    }
}
