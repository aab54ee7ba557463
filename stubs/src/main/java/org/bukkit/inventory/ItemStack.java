package org.bukkit.inventory;

import java.io.Serializable;
import java.util.Map;
import java.util.Objects;
import org.bukkit.Material;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.SkullMeta;

/** Stand-in for Bukkit's ItemStack: a material, an amount and the item's meta, handed out as copies. */
public class ItemStack implements Cloneable, Serializable {
    private Material type;
    private int amount;
    private ItemMeta meta;

    public ItemStack(Material type) {
        this(type, 1);
    }

    public ItemStack(Material type, int amount) {
        this.type = type;
        this.amount = amount;
    }

    /** The legacy form with a data value, kept for the old skull item; the data value is not modelled. */
    public ItemStack(Material type, int amount, short damage) {
        this(type, amount);
    }

    public ItemStack(ItemStack stack) {
        this(stack.type, stack.amount);
        this.meta = stack.meta == null ? null : stack.meta.clone();
    }

    public Material getType() { return type; }
    public void setType(Material type) { this.type = type; }
    public int getAmount() { return amount; }
    public void setAmount(int amount) { this.amount = amount; }
    public int getMaxStackSize() { return type.getMaxStackSize(); }

    /** A copy of the meta, made for the material when the stack has none; null for air. */
    public ItemMeta getItemMeta() {
        if (meta != null) {
            return meta.clone();
        }
        return ItemMeta.forType(type);
    }

    public boolean setItemMeta(ItemMeta itemMeta) {
        if (itemMeta instanceof SkullMeta && type != Material.PLAYER_HEAD) {
            return false;
        }
        this.meta = itemMeta == null ? null : itemMeta.clone();
        return true;
    }

    public Map<Enchantment, Integer> getEnchantments() {
        return meta == null ? Map.of() : meta.getEnchants();
    }

    /** Same material and meta; the amount may differ. */
    public boolean isSimilar(ItemStack stack) {
        return stack != null && stack.type == type && Objects.equals(stack.getItemMeta(), getItemMeta());
    }

    @Override
    public ItemStack clone() {
        return new ItemStack(this);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ItemStack s && s.amount == amount && isSimilar(s);
    }

    @Override
    public int hashCode() { return Objects.hash(type, amount, getItemMeta()); }

    @Override
    public String toString() { return "ItemStack{" + type + " x " + amount + (meta == null ? "" : ", " + meta) + "}"; }

    /** Stand-in host: the stack as a client's tooltip shows it: amount, material, name and lore. */
    public String describe() {
        StringBuilder text = new StringBuilder((amount == 1 ? "" : amount + " ") + type);
        ItemMeta shown = getItemMeta();
        if (shown != null && shown.hasDisplayName()) {
            text.append(" \"").append(shown.getDisplayName()).append('"');
        }
        if (shown != null && shown.hasLore()) {
            for (String line : shown.getLore()) {
                text.append(" | ").append(line);
            }
        }
        return text.toString();
    }
}
