package standin;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.block.BlockState;
import org.bukkit.entity.Arrow;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.entity.EntityDamageEvent.DamageCause;
import org.bukkit.event.entity.EntityShootBowEvent;
import org.bukkit.event.entity.EntityToggleGlideEvent;
import org.bukkit.event.entity.ProjectileLaunchEvent;
import org.bukkit.event.player.PlayerBedEnterEvent;
import org.bukkit.event.player.PlayerItemDamageEvent;
import org.bukkit.event.player.PlayerItemHeldEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerToggleSneakEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.Damageable;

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

    /**
     * Shoots an arrow from the held bow along the look: EntityShootBowEvent, then
     * ProjectileLaunchEvent as it enters the world; either cancelled, no arrow flies.
     */
    public static void shoot(Player player) {
        Location eye = player.getEyeLocation();
        Arrow arrow = new Arrow();
        arrow.place(EntityType.ARROW, eye);
        arrow.setShooter(player);
        arrow.setVelocity(eye.getDirection().multiply(3));
        EntityShootBowEvent event = new EntityShootBowEvent(player, player.getInventory().getItemInMainHand(), new ItemStack(Material.ARROW),
            arrow, EquipmentSlot.HAND, 1, true).call();
        if (event.isCancelled() || new ProjectileLaunchEvent(event.getProjectile()).<ProjectileLaunchEvent>call().isCancelled()) {
            return;
        }
        player.getWorld().addEntity(event.getProjectile());
        Out.line("world", player.getName() + " shot " + event.getProjectile() + " at velocity "
            + Out.xyz(event.getProjectile().getVelocity().toLocation(player.getWorld())));
    }

    /**
     * Breaks the block: BlockBreakEvent, then the block drops (unless told not to) and the held
     * tool wears by 1.
     */
    public static void breakBlock(Player player, Block block) {
        BlockBreakEvent event = new BlockBreakEvent(block, player).call();
        if (event.isCancelled()) {
            return;
        }
        if (event.isDropItems()) {
            block.breakNaturally();
        } else {
            block.setType(Material.AIR);
        }
        ItemStack tool = player.getInventory().getItemInMainHand();
        if (tool.getType().getMaxDurability() > 0) {
            PlayerItemDamageEvent wear = new PlayerItemDamageEvent(player, tool, 1).call();
            if (!wear.isCancelled() && tool.getItemMeta() instanceof Damageable meta) {
                meta.setDamage(meta.getDamage() + wear.getDamage());
                if (meta.getDamage() >= tool.getType().getMaxDurability()) {
                    player.getInventory().setItemInMainHand(null);
                    Out.line(player.getName(), tool.getType() + " broke");
                } else {
                    tool.setItemMeta(meta);
                    Out.line(player.getName(), tool.getType() + " durability " + (tool.getType().getMaxDurability() - meta.getDamage()));
                }
            }
        }
    }

    /** Places a block of the material; a cancelled BlockPlaceEvent puts back what was there. */
    public static void place(Player player, Block block, Material material) {
        BlockState replaced = block.getState();
        block.setType(material);
        BlockPlaceEvent event = new BlockPlaceEvent(block, replaced, block.getRelative(BlockFace.DOWN),
            player.getInventory().getItemInMainHand(), player, true, EquipmentSlot.HAND).call();
        if (event.isCancelled() || !event.canBuild()) {
            replaced.update(true);
        }
    }

    /** Lies down in the bed; PlayerBedEnterEvent says it is possible only at night, and may cancel it. */
    public static void sleep(Player player, Block bed) {
        long time = player.getWorld().getTime();
        PlayerBedEnterEvent event = new PlayerBedEnterEvent(player, bed, time >= 12542 && time <= 23459
            ? PlayerBedEnterEvent.BedEnterResult.OK : PlayerBedEnterEvent.BedEnterResult.NOT_POSSIBLE_NOW).call();
        if (!event.isCancelled()) {
            Out.line(player.getName(), event.getBedEnterResult() == PlayerBedEnterEvent.BedEnterResult.OK
                ? "sleeps in the bed at " + Out.xyz(bed.getLocation()) : "You can sleep only at night");
        }
    }

    /** Opens or folds the elytra; a cancelled EntityToggleGlideEvent leaves it as it was. */
    public static void glide(Player player) {
        if (!new EntityToggleGlideEvent(player, !player.isGliding()).<EntityToggleGlideEvent>call().isCancelled()) {
            player.setGliding(!player.isGliding());
            Out.line(player.getName(), player.isGliding() ? "glides" : "stops gliding");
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
