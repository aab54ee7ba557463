package org.bukkit.entity;

import java.util.HashMap;
import java.util.Map;
import org.bukkit.Material;
import org.bukkit.block.BlockFace;
import org.bukkit.event.entity.PotionSplashEvent;
import org.bukkit.inventory.ItemStack;
import standin.Out;

/**
 * Stand-in for Bukkit's ThrownPotion: flies under gravity and breaks where it lands. The
 * stand-in's potions carry no effects, so a splash reaches who PotionSplashEvent says, with none.
 */
public class ThrownPotion extends Projectile {
    private ItemStack item;

    public ItemStack getItem() { return item; }
    public void setItem(ItemStack item) { this.item = item; }

    @Override
    public void tick() {
        super.tick();
        fall();
        if (isOnGround() && !removed) {
            splash();
        }
    }

    /** Stand-in host: a lingering potion leaves a cloud; a splash one reaches the living within 4 blocks, nearer more. */
    private void splash() {
        Out.line("world", "potion breaks at " + Out.xyz(location));
        remove();
        if (item != null && item.getType() == Material.LINGERING_POTION) {
            getWorld().spawn(getLocation(), AreaEffectCloud.class);
            return;
        }
        Map<LivingEntity, Double> affected = new HashMap<>();
        for (LivingEntity entity : getWorld().getLivingEntities()) {
            double distance = entity.getLocation().distance(location);
            if (distance < 4) {
                affected.put(entity, 1 - distance / 4);
            }
        }
        new PotionSplashEvent(this, null, getLocation().getBlock().getRelative(BlockFace.DOWN), BlockFace.UP, affected).call();
    }
}
