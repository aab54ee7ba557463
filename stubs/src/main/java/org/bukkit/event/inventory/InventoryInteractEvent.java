package org.bukkit.event.inventory;

import org.bukkit.entity.HumanEntity;
import org.bukkit.event.Cancellable;
import org.bukkit.inventory.InventoryView;

/** Stand-in for Bukkit's InventoryInteractEvent: a player acting on an open view. */
public abstract class InventoryInteractEvent extends InventoryEvent implements Cancellable {
    protected InventoryInteractEvent(InventoryView transaction) {
        super(transaction);
    }

    public HumanEntity getWhoClicked() { return transaction.getPlayer(); }
}
