package org.bukkit.event.entity;

import org.bukkit.entity.LivingEntity;
import org.bukkit.event.Cancellable;

/** Stand-in for Bukkit's EntityToggleGlideEvent. */
public class EntityToggleGlideEvent extends EntityEvent implements Cancellable {
    private final boolean isGliding;

    public EntityToggleGlideEvent(LivingEntity who, boolean isGliding) {
        super(who);
        this.isGliding = isGliding;
    }

    public boolean isGliding() { return isGliding; }
}
