package org.bukkit.inventory;

import java.util.Arrays;
import org.bukkit.Material;
import org.bukkit.entity.HumanEntity;
import org.bukkit.event.inventory.InventoryType;

/**
 * Stand-in for Bukkit's PlayerInventory: slots 0-8 are the hotbar, 9-35 the rest of the storage,
 * 36-39 boots, leggings, chestplate and helmet, 40 the off hand.
 */
public class PlayerInventory extends Inventory {
    private static final int BOOTS = 36, LEGGINGS = 37, CHESTPLATE = 38, HELMET = 39, OFF_HAND = 40;
    private int heldItemSlot;

    public PlayerInventory(HumanEntity owner) {
        super(owner, InventoryType.PLAYER, 41, "Inventory");
    }

    @Override
    public HumanEntity getHolder() { return (HumanEntity) super.getHolder(); }

    @Override
    public ItemStack[] getStorageContents() { return Arrays.copyOf(getContents(), 36); }

    @Override
    public void setStorageContents(ItemStack[] contents) {
        if (contents.length > 36) {
            throw new IllegalArgumentException("Invalid inventory size (" + contents.length + "); expected 36 or less");
        }
        for (int i = 0; i < 36; i++) {
            items[i] = i < contents.length && contents[i] != null && !contents[i].getType().isAir() ? contents[i] : null;
        }
        changed();
    }

    public ItemStack getHelmet() { return getItem(HELMET); }
    public void setHelmet(ItemStack item) { setItem(HELMET, item); }

    public int getHeldItemSlot() { return heldItemSlot; }

    /**
     * Only the slot is stored here, while Bukkit also sends the new held slot to the player's
     * client.
     */
    public void setHeldItemSlot(int slot) {
        if (slot < 0 || slot > 8) {
            throw new IllegalArgumentException("Slot is not between 0 and 8 inclusive");
        }
        heldItemSlot = slot;
    }

    /** The stack in hand, or an AIR stack when the hand is empty, as Bukkit gives it. */
    public ItemStack getItemInMainHand() { return orAir(getItem(heldItemSlot)); }
    public void setItemInMainHand(ItemStack item) { setItem(heldItemSlot, item); }
    public ItemStack getItemInOffHand() { return orAir(getItem(OFF_HAND)); }
    public void setItemInOffHand(ItemStack item) { setItem(OFF_HAND, item); }

    public ItemStack getItem(EquipmentSlot slot) {
        return orAir(getItem(index(slot)));
    }

    public void setItem(EquipmentSlot slot, ItemStack item) {
        setItem(index(slot), item);
    }

    private int index(EquipmentSlot slot) {
        return switch (slot) {
            case HAND -> heldItemSlot;
            case OFF_HAND -> OFF_HAND;
            case FEET -> BOOTS;
            case LEGS -> LEGGINGS;
            case CHEST -> CHESTPLATE;
            // BODY reads and writes the helmet here, while Bukkit's player inventory has no body
            // slot and refuses it with an exception.
            case HEAD, BODY -> HELMET;
        };
    }

    private static ItemStack orAir(ItemStack item) {
        return item == null ? new ItemStack(Material.AIR) : item;
    }

    @Override
    protected int storageSize() { return 36; }
}
