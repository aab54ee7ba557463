package org.bukkit.event.entity;

import org.bukkit.entity.LivingEntity;
import org.bukkit.event.Cancellable;
import org.bukkit.inventory.EquipmentSlot;

/** Stand-in for Bukkit's EntityResurrectEvent: a totem about to save a dying entity. */
public class EntityResurrectEvent extends EntityEvent implements Cancellable {
    private final EquipmentSlot hand;

    public EntityResurrectEvent(LivingEntity what, EquipmentSlot hand) {
        super(what);
        this.hand = hand;
        // Bukkit's constructor only stores the hand and leaves the event uncancelled; this stub
        // starts it cancelled when hand is null.
        if (hand == null) {
            setCancelled(true);
        }
    }

    @Override
    public LivingEntity getEntity() { return (LivingEntity) entity; }
    public EquipmentSlot getHand() { return hand; }
}
