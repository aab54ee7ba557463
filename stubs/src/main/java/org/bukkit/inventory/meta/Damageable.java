package org.bukkit.inventory.meta;

/** Stand-in for Bukkit's Damageable meta: the durability an item has used up. */
public class Damageable extends ItemMeta {
    private int damage;
    public int getDamage() { return damage; }
    public void setDamage(int damage) { this.damage = damage; }

    @Override
    public boolean equals(Object o) { return super.equals(o) && ((Damageable) o).damage == damage; }

    @Override
    public int hashCode() { return super.hashCode() * 31 + damage; }
}
