package org.bukkit.inventory;

import org.bukkit.event.inventory.InventoryType;

/** Stand-in for Bukkit's MerchantInventory: a villager's trading slots. */
public class MerchantInventory extends Inventory {
    private Merchant merchant;

    public MerchantInventory(InventoryHolder holder) {
        super(holder, InventoryType.MERCHANT, InventoryType.MERCHANT.getDefaultSize(), InventoryType.MERCHANT.getDefaultTitle());
    }

    /** Stand-in host: the trading window of the merchant. */
    public MerchantInventory(Merchant merchant) {
        this((InventoryHolder) null);
        this.merchant = merchant;
    }

    public Merchant getMerchant() { return merchant; }
}
