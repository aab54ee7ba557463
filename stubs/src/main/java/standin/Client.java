package standin;

import com.github.retrooper.packetevents.PacketEvents;
import com.github.retrooper.packetevents.wrapper.play.client.WrapperPlayClientClientStatus;
import java.util.HashMap;
import java.util.Map;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.entity.Arrow;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.entity.Projectile;
import org.bukkit.entity.ThrownPotion;
import org.bukkit.event.Event;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.entity.EntityDamageEvent.DamageCause;
import org.bukkit.event.entity.EntityShootBowEvent;
import org.bukkit.event.entity.EntityToggleGlideEvent;
import org.bukkit.event.entity.ProjectileLaunchEvent;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.InventoryAction;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryDragEvent;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.event.player.PlayerBucketEmptyEvent;
import org.bukkit.event.player.PlayerBucketFillEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerItemConsumeEvent;
import org.bukkit.event.player.PlayerItemHeldEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerSwapHandItemsEvent;
import org.bukkit.event.player.PlayerToggleSneakEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;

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

    /** Swaps the main and off hand items; a cancelled PlayerSwapHandItemsEvent keeps them. */
    public static void swap(Player player) {
        PlayerInventory inventory = player.getInventory();
        PlayerSwapHandItemsEvent event = new PlayerSwapHandItemsEvent(player, inventory.getItemInOffHand(), inventory.getItemInMainHand()).call();
        if (event.isCancelled()) {
            Out.line(player.getName(), "hands stay as they were");
            return;
        }
        inventory.setItemInMainHand(event.getMainHandItem());
        inventory.setItemInOffHand(event.getOffHandItem());
    }

    /**
     * Left-clicks a raw slot of the open window (of the player's own: 5-8 armour, 9-35 storage,
     * 36-44 hotbar): the cursor and the slot swap stacks, unless InventoryClickEvent is cancelled.
     */
    public static void click(Player player, int rawSlot) {
        InventoryView view = player.getOpenInventory();
        ItemStack cursor = view.getCursor();
        ItemStack current = view.getItem(rawSlot);
        boolean empty = current == null || current.getType().isAir();
        boolean holding = !cursor.getType().isAir();
        InventoryAction action = empty ? holding ? InventoryAction.PLACE_ALL : InventoryAction.NOTHING
            : holding ? InventoryAction.SWAP_WITH_CURSOR : InventoryAction.PICKUP_ALL;
        int top = view.getTopInventory().getSize();
        InventoryType.SlotType type = view.getType() == InventoryType.CRAFTING && rawSlot < 9
            ? rawSlot == 0 ? InventoryType.SlotType.RESULT : rawSlot < top ? InventoryType.SlotType.CRAFTING : InventoryType.SlotType.ARMOR
            : rawSlot >= top && view.convertSlot(rawSlot) < 9 ? InventoryType.SlotType.QUICKBAR : InventoryType.SlotType.CONTAINER;
        if (new InventoryClickEvent(view, type, rawSlot, ClickType.LEFT, action).<InventoryClickEvent>call().isCancelled()) {
            Out.line(player.getName(), "slot " + rawSlot + " stays " + (empty ? "empty" : current.describe()));
            return;
        }
        view.setItem(rawSlot, holding ? cursor : null);
        view.setCursor(empty ? null : current);
    }

    /** Spreads the stack on the cursor evenly over empty raw slots (a left drag); a cancelled InventoryDragEvent keeps it on the cursor. */
    public static void drag(Player player, int... rawSlots) {
        InventoryView view = player.getOpenInventory();
        ItemStack cursor = view.getCursor();
        int each = cursor.getAmount() / rawSlots.length;
        Map<Integer, ItemStack> slots = new HashMap<>();
        for (int rawSlot : rawSlots) {
            slots.put(rawSlot, new ItemStack(cursor.getType(), each));
        }
        int rest = cursor.getAmount() - each * rawSlots.length;
        InventoryDragEvent event = new InventoryDragEvent(view, rest == 0 ? null : new ItemStack(cursor.getType(), rest), cursor, false, slots).call();
        if (event.isCancelled()) {
            Out.line(player.getName(), "the cursor keeps " + cursor.describe());
            return;
        }
        slots.forEach(view::setItem);
        view.setCursor(event.getCursor());
    }

    /** Right-clicks with the held item, at a block or (null) the air; returns whether PlayerInteractEvent lets the item be used. */
    private static boolean interact(Player player, Action action, Block block) {
        ItemStack item = player.getInventory().getItemInMainHand();
        PlayerInteractEvent event = new PlayerInteractEvent(player, action, item.getType().isAir() ? null : item, block,
            block == null ? BlockFace.SELF : BlockFace.UP).call();
        return event.useItemInHand() != Event.Result.DENY;
    }

    /**
     * Right-clicks the air with the held item (PlayerInteractEvent): a rocket boosts a glider,
     * a potion or food is drunk or eaten (PlayerItemConsumeEvent), and a splash or lingering
     * potion is thrown (ProjectileLaunchEvent).
     */
    public static void use(Player player) {
        PlayerInventory inventory = player.getInventory();
        ItemStack item = inventory.getItemInMainHand();
        Material type = item.getType();
        if (!interact(player, Action.RIGHT_CLICK_AIR, null)) {
            Out.line(player.getName(), "nothing happens");
        } else if (type == Material.FIREWORK_ROCKET && player.isGliding()) {
            take(inventory, item);
            player.setVelocity(player.getLocation().getDirection().multiply(1.5));
        } else if (type == Material.POTION || type.isEdible()) {
            if (new PlayerItemConsumeEvent(player, item, EquipmentSlot.HAND).<PlayerItemConsumeEvent>call().isCancelled()) {
                return;
            }
            Out.line(player.getName(), (type == Material.POTION ? "drank " : "ate ") + item.describe());
            if (type == Material.POTION) {
                inventory.setItemInMainHand(new ItemStack(Material.GLASS_BOTTLE));
            } else {
                take(inventory, item);
                player.setFoodLevel(Math.min(20, player.getFoodLevel() + 4));
            }
        } else if (type == Material.SPLASH_POTION || type == Material.LINGERING_POTION) {
            ThrownPotion potion = throwFrom(player, ThrownPotion.class, 0.5);
            potion.setItem(new ItemStack(type));
            if (launch(potion)) {
                take(inventory, item);
            }
        }
    }

    /** Shoots an arrow from the bow in hand along the look: EntityShootBowEvent, then ProjectileLaunchEvent; either cancelled, no arrow flies. */
    public static void shoot(Player player) {
        Arrow arrow = throwFrom(player, Arrow.class, 3);
        ItemStack bow = player.getInventory().getItemInMainHand();
        if (new EntityShootBowEvent(player, bow, new ItemStack(Material.ARROW), arrow, EquipmentSlot.HAND, 1, true).<EntityShootBowEvent>call().isCancelled()) {
            arrow.remove();
            return;
        }
        launch(arrow);
    }

    private static <T extends Projectile> T throwFrom(Player player, Class<T> type, double speed) {
        Location eye = player.getEyeLocation();
        T projectile = player.getWorld().spawn(eye, type, p -> p.setShooter(player));
        projectile.setVelocity(eye.getDirection().multiply(speed));
        return projectile;
    }

    /** Fires ProjectileLaunchEvent; cancelled, the projectile is taken away. */
    private static boolean launch(Projectile projectile) {
        if (new ProjectileLaunchEvent(projectile).<ProjectileLaunchEvent>call().isCancelled()) {
            projectile.remove();
            return false;
        }
        return true;
    }

    private static void take(PlayerInventory inventory, ItemStack item) {
        item.setAmount(item.getAmount() - 1);
        inventory.setItemInMainHand(item.getAmount() > 0 ? item : null);
    }

    /** Starts or stops gliding; a cancelled EntityToggleGlideEvent keeps the state. */
    public static void glide(Player player) {
        boolean gliding = !player.isGliding();
        if (new EntityToggleGlideEvent(player, gliding).<EntityToggleGlideEvent>call().isCancelled()) {
            Out.line(player.getName(), gliding ? "cannot glide" : "keeps gliding");
            return;
        }
        player.setGliding(gliding);
        Out.line(player.getName(), gliding ? "glides" : "stops gliding");
    }

    /**
     * Uses the held bucket on a block: a water or lava bucket empties into the block above it
     * (PlayerBucketEmptyEvent), an empty bucket takes up a water or lava block
     * (PlayerBucketFillEvent); cancelled, nothing changes.
     */
    public static void bucket(Player player, Block clicked) {
        PlayerInventory inventory = player.getInventory();
        Material type = inventory.getItemInMainHand().getType();
        if (!interact(player, Action.RIGHT_CLICK_BLOCK, clicked)) {
            return;
        }
        if (type == Material.BUCKET && clicked.isLiquid()) {
            Material filled = clicked.getType() == Material.WATER ? Material.WATER_BUCKET : Material.LAVA_BUCKET;
            PlayerBucketFillEvent event = new PlayerBucketFillEvent(player, clicked, clicked, BlockFace.UP, type, new ItemStack(filled)).call();
            if (event.isCancelled()) {
                Out.line(player.getName(), "the bucket stays empty");
                return;
            }
            clicked.setType(Material.AIR);
            inventory.setItemInMainHand(event.getItemStack());
        } else if (type == Material.WATER_BUCKET || type == Material.LAVA_BUCKET) {
            Block block = clicked.getRelative(BlockFace.UP);
            PlayerBucketEmptyEvent event = new PlayerBucketEmptyEvent(player, block, clicked, BlockFace.UP, type, new ItemStack(Material.BUCKET)).call();
            if (event.isCancelled()) {
                Out.line(player.getName(), "the bucket stays full");
                return;
            }
            block.setType(type == Material.WATER_BUCKET ? Material.WATER : Material.LAVA);
            inventory.setItemInMainHand(event.getItemStack());
        }
    }

    /** Places the held block at a position, against the block below it; a cancelled BlockPlaceEvent leaves it as it was. */
    public static void place(Player player, Block block) {
        PlayerInventory inventory = player.getInventory();
        ItemStack item = inventory.getItemInMainHand();
        Block against = block.getRelative(BlockFace.DOWN);
        if (!item.getType().isBlock() || !interact(player, Action.RIGHT_CLICK_BLOCK, against)) {
            return;
        }
        BlockPlaceEvent event = new BlockPlaceEvent(block, block.getState(), against, item, player, true, EquipmentSlot.HAND).call();
        if (event.isCancelled() || !event.canBuild()) {
            Out.line(player.getName(), "block " + block.getX() + "," + block.getY() + "," + block.getZ() + " stays " + block.getType());
            return;
        }
        block.setType(item.getType());
        take(inventory, item);
    }

    /** Breaks a block (after the left click's PlayerInteractEvent); a cancelled BlockBreakEvent leaves it, else it drops. */
    public static void dig(Player player, Block block) {
        if (block.getType().isAir() || new PlayerInteractEvent(player, Action.LEFT_CLICK_BLOCK, null, block, BlockFace.UP).<PlayerInteractEvent>call().isCancelled()) {
            return;
        }
        BlockBreakEvent event = new BlockBreakEvent(block, player).call();
        if (event.isCancelled()) {
            Out.line(player.getName(), "block " + block.getX() + "," + block.getY() + "," + block.getZ() + " stays " + block.getType());
        } else if (event.isDropItems()) {
            block.breakNaturally();
        } else {
            block.setType(Material.AIR);
        }
    }

    /** Clicks respawn on the death screen: the client's CLIENT_STATUS packet, acted on unless a packet listener cancels it. */
    public static void respawn(Player player) {
        if (!PacketEvents.getAPI().getPlayerManager().getUser(player).receivePacket(
            new WrapperPlayClientClientStatus(WrapperPlayClientClientStatus.Action.PERFORM_RESPAWN))) {
            Out.line(player.getName(), "stays on the death screen");
            return;
        }
        player.respawn();
    }

    /** The server's give command: the items go into the inventory. */
    public static void give(Player player, Material material, int amount) {
        player.getInventory().addItem(new ItemStack(material, amount));
        Out.line(player.getName(), "got " + amount + " " + material);
    }
}
