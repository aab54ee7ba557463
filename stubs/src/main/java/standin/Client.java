package standin;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.event.entity.EntityDamageEvent.DamageCause;
import org.bukkit.event.player.PlayerItemHeldEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerToggleSneakEvent;
import org.bukkit.inventory.ItemStack;

/** Stand-in host: what a player's client does, handled as the server handles it. */
public final class Client {
    private Client() {
    }

    /**
     * The client moves the player; a cancelled PlayerMoveEvent puts them back. Landing after a
     * fall of more than 3 blocks hurts, as falling does.
     */
    public static void move(Player player, Location to) {
        Location from = player.getLocation();
        PlayerMoveEvent event = new PlayerMoveEvent(player, from, to).call();
        if (event.isCancelled()) {
            Out.line(player.getName(), "moved back to " + Out.xyz(from));
            return;
        }
        Location at = event.getTo();
        player.moveTo(at);
        if (at.getY() < from.getY()) {
            player.setFallDistance(player.getFallDistance() + (float) (from.getY() - at.getY()));
        }
        if (player.isOnGround()) {
            float fall = player.getFallDistance();
            player.setFallDistance(0);
            if (fall > 3) {
                player.hurt(Math.ceil(fall - 3), DamageCause.FALL, null, null);
            }
        }
    }

    /** Hits the target with the held item, as a melee attack. */
    public static void attack(Player player, Entity target) {
        if (target instanceof org.bukkit.entity.LivingEntity living) {
            living.hurt(1, DamageCause.ENTITY_ATTACK, player, null);
        }
    }

    /** Toggles sneaking; a cancelled PlayerToggleSneakEvent leaves it as it was. */
    public static void sneak(Player player) {
        if (!new PlayerToggleSneakEvent(player, !player.isSneaking()).<PlayerToggleSneakEvent>call().isCancelled()) {
            player.setSneaking(!player.isSneaking());
        }
    }

    /** Selects a hotbar slot; a cancelled PlayerItemHeldEvent keeps the old one. */
    public static void hold(Player player, int slot) {
        int previous = player.getInventory().getHeldItemSlot();
        if (!new PlayerItemHeldEvent(player, previous, slot).<PlayerItemHeldEvent>call().isCancelled()) {
            player.getInventory().setHeldItemSlot(slot);
        }
    }

    /** The server's give command: the items go into the inventory. */
    public static void give(Player player, Material material, int amount) {
        player.getInventory().addItem(new ItemStack(material, amount));
        Out.line(player.getName(), "got " + amount + " " + material);
    }
}
