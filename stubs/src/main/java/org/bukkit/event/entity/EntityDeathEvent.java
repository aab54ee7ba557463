package org.bukkit.event.entity;

import java.util.List;
import org.bukkit.damage.DamageSource;
import org.bukkit.entity.LivingEntity;
import org.bukkit.event.Cancellable;
import org.bukkit.inventory.ItemStack;

/** Stand-in for Bukkit's EntityDeathEvent: what a dying entity drops. */
public class EntityDeathEvent extends EntityEvent implements Cancellable {
    private final DamageSource damageSource;
    private final List<ItemStack> drops;

    /**
     * droppedExp is ignored and not kept, unlike Bukkit, whose getDroppedExp returns it.
     */
    public EntityDeathEvent(LivingEntity entity, DamageSource damageSource, List<ItemStack> drops, int droppedExp) {
        super(entity);
        this.damageSource = damageSource;
        this.drops = drops;
    }

    @Override
    public LivingEntity getEntity() { return (LivingEntity) entity; }
    public DamageSource getDamageSource() { return damageSource; }
    public List<ItemStack> getDrops() { return drops; }
}
