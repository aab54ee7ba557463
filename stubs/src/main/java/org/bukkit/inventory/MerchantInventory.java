package org.bukkit.inventory;

import org.bukkit.event.inventory.InventoryType;

/** Stand-in for Bukkit's MerchantInventory: a villager's trading slots. */
public class MerchantInventory extends Inventory {
    public MerchantInventory(InventoryHolder holder) {
        super(holder, InventoryType.MERCHANT, InventoryType.MERCHANT.getDefaultSize(), InventoryType.MERCHANT.getDefaultTitle());
    }
}
