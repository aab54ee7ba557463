package org.bukkit.entity;

/** Stand-in for Bukkit's ArmorStand. */
public class ArmorStand extends LivingEntity {
    private boolean visible = true;

    public boolean isVisible() { return visible; }
    public void setVisible(boolean visible) { this.visible = visible; }
}
