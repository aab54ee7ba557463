package org.bukkit.inventory.meta;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import org.bukkit.Material;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.persistence.PersistentDataHolder;

/** Stand-in for Bukkit's ItemMeta: an item's name, lore, enchantments, flags and stored data. */
public class ItemMeta implements Cloneable, Serializable, PersistentDataHolder {
    private String displayName;
    private List<String> lore;
    private Map<Enchantment, Integer> enchants = new LinkedHashMap<>();
    private Set<ItemFlag> flags = EnumSet.noneOf(ItemFlag.class);
    private PersistentDataContainer container = new PersistentDataContainer();
    private boolean unbreakable;
    private Integer customModelData;

    /** The meta a new stack of this material starts with; none for air. */
    public static ItemMeta forType(Material type) {
        if (type.isAir()) {
            return null;
        }
        if (type == Material.PLAYER_HEAD) {
            return new SkullMeta();
        }
        // Only materials with durability get a Damageable here, while in Bukkit every item's meta
        // is Damageable, so an instanceof check passes for any material.
        if (type.getMaxDurability() > 0) {
            return new Damageable();
        }
        return new ItemMeta();
    }

    public boolean hasDisplayName() { return displayName != null; }
    public String getDisplayName() { return displayName == null ? "" : displayName; }
    public void setDisplayName(String name) { this.displayName = name; }
    public boolean hasLore() { return lore != null && !lore.isEmpty(); }
    public List<String> getLore() { return lore == null ? null : new ArrayList<>(lore); }
    public void setLore(List<String> lore) { this.lore = lore == null ? null : new ArrayList<>(lore); }

    public boolean hasEnchants() { return !enchants.isEmpty(); }
    public Map<Enchantment, Integer> getEnchants() { return Map.copyOf(enchants); }

    public boolean addEnchant(Enchantment ench, int level, boolean ignoreLevelRestriction) {
        // Only the maximum level is checked here, while Bukkit also refuses a level below the
        // enchantment's start level unless restrictions are ignored.
        if (!ignoreLevelRestriction && level > ench.getMaxLevel()) {
            return false;
        }
        return !Objects.equals(enchants.put(ench, level), level);
    }

    public void addItemFlags(ItemFlag... itemFlags) { flags.addAll(List.of(itemFlags)); }

    @Override
    public PersistentDataContainer getPersistentDataContainer() { return container; }

    @Override
    public ItemMeta clone() {
        try {
            ItemMeta copy = (ItemMeta) super.clone();
            copy.lore = lore == null ? null : new ArrayList<>(lore);
            copy.enchants = new LinkedHashMap<>(enchants);
            copy.flags = flags.isEmpty() ? EnumSet.noneOf(ItemFlag.class) : EnumSet.copyOf(flags);
            copy.container = container.copy();
            return copy;
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ItemMeta m && m.getClass() == getClass() && Objects.equals(m.displayName, displayName)
            && Objects.equals(m.lore, lore) && m.enchants.equals(enchants) && m.flags.equals(flags)
            && m.container.equals(container) && m.unbreakable == unbreakable && Objects.equals(m.customModelData, customModelData);
    }

    @Override
    public int hashCode() { return Objects.hash(displayName, lore, enchants, flags, container, unbreakable, customModelData); }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{name=" + displayName + ", lore=" + lore + ", enchants=" + enchants + ", flags=" + flags + "}";
    }
}
