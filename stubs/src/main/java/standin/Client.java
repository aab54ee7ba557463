package standin;

import java.util.stream.Collectors;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.block.BlockState;
import org.bukkit.block.Container;
import org.bukkit.entity.Arrow;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.ExperienceOrb;
import org.bukkit.entity.Player;
import org.bukkit.entity.Villager;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.entity.EntityDamageEvent.DamageCause;
import org.bukkit.event.entity.EntityShootBowEvent;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.InventoryAction;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryType.SlotType;
import org.bukkit.event.player.PlayerItemConsumeEvent;
import org.bukkit.event.player.PlayerItemHeldEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerToggleSneakEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.MerchantInventory;
import org.bukkit.inventory.MerchantRecipe;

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
     * Shoots the bow in hand along the look, drawn to the force (0 to 1): an arrow leaves unless
     * EntityShootBowEvent is cancelled or its projectile was removed.
     */
    public static void shoot(Player player, float force) {
        Location eye = player.getEyeLocation();
        Arrow arrow = new Arrow();
        arrow.place(EntityType.ARROW, eye);
        arrow.setShooter(player);
        arrow.setVelocity(eye.getDirection().multiply(3 * force));
        EntityShootBowEvent event = new EntityShootBowEvent(player, player.getInventory().getItemInMainHand(), new ItemStack(Material.ARROW),
            arrow, EquipmentSlot.HAND, force, true).call();
        if (!event.isCancelled() && event.getProjectile().isValid()) {
            player.getWorld().addEntity(event.getProjectile());
            Out.line("world", "spawned " + event.getProjectile() + " at " + Out.xyz(eye));
        }
    }

    /**
     * Breaks the block, unless BlockBreakEvent is cancelled; outside creative its drops fall,
     * unless the event keeps them, and its experience spills as an orb.
     */
    public static void breakBlock(Player player, Block block) {
        BlockBreakEvent event = new BlockBreakEvent(block, player).call();
        if (event.isCancelled()) {
            return;
        }
        var drops = block.getDrops(player.getInventory().getItemInMainHand(), player);
        block.setType(Material.AIR);
        if (event.isDropItems() && player.getGameMode() != GameMode.CREATIVE) {
            drops.forEach(drop -> block.getWorld().dropItemNaturally(block.getLocation(), drop));
        }
        if (event.getExpToDrop() > 0) {
            block.getWorld().spawn(block.getLocation().add(0.5, 0.5, 0.5), ExperienceOrb.class, orb -> orb.setExperience(event.getExpToDrop()));
        }
    }

    /** Places a block of the material; a cancelled BlockPlaceEvent puts back what was there. */
    public static void place(Player player, Block block, Material material) {
        BlockState replaced = block.getState();
        block.setType(material);
        BlockPlaceEvent event = new BlockPlaceEvent(block, replaced, block.getRelative(BlockFace.DOWN), new ItemStack(material), player, true,
            EquipmentSlot.HAND).call();
        if (event.isCancelled() || !event.canBuild()) {
            replaced.update(true);
        }
    }

    /** Eats the food in hand: unless PlayerItemConsumeEvent is cancelled, one is used up and fills 4 hunger. */
    public static void eat(Player player) {
        ItemStack food = player.getInventory().getItemInMainHand();
        if (!food.getType().isEdible() || new PlayerItemConsumeEvent(player, food, EquipmentSlot.HAND).<PlayerItemConsumeEvent>call().isCancelled()) {
            return;
        }
        ItemStack rest = food.clone();
        rest.setAmount(food.getAmount() - 1);
        player.getInventory().setItemInMainHand(rest.getAmount() > 0 ? rest : null);
        player.setFoodLevel(Math.min(20, player.getFoodLevel() + 4));
        Out.line(player.getName(), "ate " + food.getType() + ", food " + player.getFoodLevel());
    }

    /** Opens the window of a container block, as right-clicking it does. */
    public static void open(Player player, Block block) {
        if (Container.holds(block.getType())) {
            player.openInventory(block.getWorld().containerAt(block));
        }
    }

    /** Left-clicks a slot of the open window by its raw number: unless InventoryClickEvent is cancelled, the cursor and the slot swap. */
    public static void click(Player player, int rawSlot) {
        InventoryView view = player.getOpenInventory();
        ItemStack cursor = view.getCursor();
        ItemStack current = view.getItem(rawSlot);
        InventoryAction action = current == null ? InventoryAction.PLACE_ALL : cursor.getType().isAir() ? InventoryAction.PICKUP_ALL
            : InventoryAction.SWAP_WITH_CURSOR;
        if (!new InventoryClickEvent(view, SlotType.CONTAINER, rawSlot, ClickType.LEFT, action).<InventoryClickEvent>call().isCancelled()) {
            view.setItem(rawSlot, cursor);
            view.setCursor(current);
            view.markChanged();
        }
    }

    /** Right-clicks a villager: its trading window opens, unless InventoryOpenEvent refuses it, showing its offers. */
    public static void trade(Player player, Entity entity) {
        if (entity instanceof Villager villager && player.openInventory(new MerchantInventory(villager)) != null) {
            Out.line(player.getName(), "offers: " + villager.getRecipes().stream().map(MerchantRecipe::describe).collect(Collectors.joining(", ")));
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
