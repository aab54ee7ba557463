package org.bukkit.event.entity;

import java.util.List;
import org.bukkit.damage.DamageSource;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

/** Stand-in for Bukkit's PlayerDeathEvent; it shares EntityDeathEvent's handler list. */
public class PlayerDeathEvent extends EntityDeathEvent {
    private String deathMessage;
    private boolean keepInventory;

    public PlayerDeathEvent(Player player, DamageSource damageSource, List<ItemStack> drops, int droppedExp, String deathMessage) {
        super(player, damageSource, drops, droppedExp);
        this.deathMessage = deathMessage;
    }

    @Override
    public Player getEntity() { return (Player) entity; }
    public Player getPlayer() { return (Player) entity; }
    public String getDeathMessage() { return deathMessage; }
    /**
     * This stub has no setKeepInventory, so this is always false; Bukkit lets listeners set it.
     */
    public boolean getKeepInventory() { return keepInventory; }
}
