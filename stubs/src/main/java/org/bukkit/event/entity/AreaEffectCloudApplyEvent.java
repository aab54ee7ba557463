package org.bukkit.event.entity;

import java.util.List;
import org.bukkit.entity.AreaEffectCloud;
import org.bukkit.entity.LivingEntity;
import org.bukkit.event.Cancellable;

/** Stand-in for Bukkit's AreaEffectCloudApplyEvent: who a lingering cloud applies to this time. */
public class AreaEffectCloudApplyEvent extends EntityEvent implements Cancellable {
    private final List<LivingEntity> affectedEntities;

    public AreaEffectCloudApplyEvent(AreaEffectCloud entity, List<LivingEntity> affectedEntities) {
        super(entity);
        this.affectedEntities = affectedEntities;
    }

    @Override
    public AreaEffectCloud getEntity() { return (AreaEffectCloud) entity; }
    public List<LivingEntity> getAffectedEntities() { return affectedEntities; }
}
