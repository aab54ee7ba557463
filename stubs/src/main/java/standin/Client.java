package standin;

import com.github.retrooper.packetevents.PacketEvents;
import com.github.retrooper.packetevents.wrapper.play.client.WrapperPlayClientClientStatus;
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
import org.bukkit.entity.Item;
import org.bukkit.entity.Player;
import org.bukkit.entity.Projectile;
import org.bukkit.entity.ThrownPotion;
import org.bukkit.entity.Villager;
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
import org.bukkit.event.inventory.InventoryType.SlotType;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.event.player.PlayerBedEnterEvent;
import org.bukkit.event.player.PlayerBucketEmptyEvent;
import org.bukkit.event.player.PlayerBucketFillEvent;
import org.bukkit.event.player.PlayerDropItemEvent;
import org.bukkit.event.player.PlayerFishEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerItemConsumeEvent;
import org.bukkit.event.player.PlayerItemDamageEvent;
import org.bukkit.event.player.PlayerItemHeldEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerSwapHandItemsEvent;
import org.bukkit.event.player.PlayerToggleSneakEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.MerchantInventory;
import org.bukkit.inventory.MerchantRecipe;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.inventory.meta.Damageable;
import org.bukkit.util.Vector;

/** Stand-in host: what a player's client does, handled as the server handles it. */
public final class Client {
    private Client() {
    }

    /**
     * The client moves the player, who stands there while PlayerMoveEvent runs, as on the server;
     * a cancelled event puts them back. Landing after a fall of more than 3 blocks hurts, as
     * falling does.
     */
    public static void move(Player player, Location to) {
        Location from = player.getLocation();
        player.moveTo(to);
        PlayerMoveEvent event = new PlayerMoveEvent(player, from, to.clone()).call();
        if (event.isCancelled()) {
            player.moveTo(from);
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
     * Shoots the bow in hand along the look, drawn to the force (0 to 1): EntityShootBowEvent,
     * then ProjectileLaunchEvent as the projectile (which a listener may have replaced) enters the
     * world; either cancelled, or the projectile removed, nothing flies.
     */
    public static void shoot(Player player, float force) {
        Location eye = player.getEyeLocation();
        Arrow arrow = new Arrow();
        arrow.place(EntityType.ARROW, eye);
        arrow.setShooter(player);
        arrow.setVelocity(eye.getDirection().multiply(3 * force));
        EntityShootBowEvent event = new EntityShootBowEvent(player, player.getInventory().getItemInMainHand(), new ItemStack(Material.ARROW),
            arrow, EquipmentSlot.HAND, force, true).call();
        Entity projectile = event.getProjectile();
        if (event.isCancelled() || !projectile.isValid() || new ProjectileLaunchEvent(projectile).<ProjectileLaunchEvent>call().isCancelled()) {
            return;
        }
        if (!player.getWorld().getEntities().contains(projectile)) {
            player.getWorld().addEntity(projectile);
            Out.line("world", "spawned " + projectile + " at " + Out.xyz(eye) + " with velocity "
                + Out.xyz(projectile.getVelocity().toLocation(player.getWorld())));
        }
    }

    /** Swings the held item at the air (a left click), firing PlayerInteractEvent. */
    public static void swing(Player player) {
        new PlayerInteractEvent(player, Action.LEFT_CLICK_AIR, held(player), null, null).call();
    }

    /**
     * Left-clicks the block until it breaks: PlayerInteractEvent, then BlockBreakEvent. A broken
     * block drops itself but in creative, and the held tool wears by 1 (PlayerItemDamageEvent); a
     * refused break shows the block to the client again.
     */
    public static void breakBlock(Player player, Block block) {
        if (new PlayerInteractEvent(player, Action.LEFT_CLICK_BLOCK, held(player), block, BlockFace.UP).<PlayerInteractEvent>call()
            .useInteractedBlock() == Event.Result.DENY) {
            return;
        }
        BlockBreakEvent event = new BlockBreakEvent(block, player).call();
        if (event.isCancelled()) {
            player.sendBlockChange(block.getLocation(), block.getBlockData());
            Out.line(player.getName(), "block " + block.getX() + "," + block.getY() + "," + block.getZ() + " stays " + block.getType());
        } else if (event.isDropItems() && player.getGameMode() != GameMode.CREATIVE) {
            block.breakNaturally();
        } else {
            block.setType(Material.AIR);
        }
        if (event.isCancelled()) {
            return;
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

    /** Places a block of the material; a cancelled BlockPlaceEvent puts back what was there. Returns whether it stays. */
    public static boolean place(Player player, Block block, Material material) {
        if (!material.isBlock()) {
            return false;
        }
        BlockState replaced = block.getState();
        block.setType(material);
        BlockPlaceEvent event = new BlockPlaceEvent(block, replaced, block.getRelative(BlockFace.DOWN),
            player.getInventory().getItemInMainHand(), player, true, EquipmentSlot.HAND).call();
        if (event.isCancelled() || !event.canBuild()) {
            replaced.update(true);
            Out.line(player.getName(), "block " + block.getX() + "," + block.getY() + "," + block.getZ() + " stays " + block.getType());
            return false;
        }
        return true;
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


    /**
     * Right-clicks with the held item on the block's top face or, without a block, in the air.
     * PlayerInteractEvent comes first; what it still allows then happens: a bed is slept in
     * (PlayerBedEnterEvent), a container opened, an empty bucket filled from the clicked liquid
     * (PlayerBucketFillEvent) or a full one emptied on top (PlayerBucketEmptyEvent), a block placed
     * (BlockPlaceEvent), a firework rocket boosts a glide, a potion drunk or thrown, or food eaten
     * (PlayerItemConsumeEvent).
     */
    public static void use(Player player, Block block) {
        ItemStack item = player.getInventory().getItemInMainHand();
        Material type = item.getType();
        PlayerInteractEvent event = new PlayerInteractEvent(player, block == null ? Action.RIGHT_CLICK_AIR : Action.RIGHT_CLICK_BLOCK,
            held(player), block, block == null ? null : BlockFace.UP).call();
        boolean useBlock = block != null && event.useInteractedBlock() != Event.Result.DENY;
        if (useBlock && block.getType().name().endsWith("_BED")) {
            sleep(player, block);
        } else if (useBlock && block.getState() instanceof Container container) {
            player.openInventory(container.getInventory());
        } else if (event.useItemInHand() == Event.Result.DENY) {
            Out.line(player.getName(), "nothing happens");
        } else if (block != null && type == Material.BUCKET && block.isLiquid()) {
            Material filled = block.getType() == Material.WATER ? Material.WATER_BUCKET : Material.LAVA_BUCKET;
            PlayerBucketFillEvent fill = new PlayerBucketFillEvent(player, block, block, BlockFace.UP, type, new ItemStack(filled)).call();
            if (fill.isCancelled()) {
                Out.line(player.getName(), "the bucket stays empty");
            } else {
                block.setType(Material.AIR);
                player.getInventory().setItemInMainHand(fill.getItemStack());
            }
        } else if (block != null && (type == Material.WATER_BUCKET || type == Material.LAVA_BUCKET)) {
            Block to = block.getRelative(BlockFace.UP);
            PlayerBucketEmptyEvent empty = new PlayerBucketEmptyEvent(player, to, block, BlockFace.UP, type, new ItemStack(Material.BUCKET)).call();
            if (empty.isCancelled()) {
                Out.line(player.getName(), "the bucket stays full");
            } else {
                to.setType(type == Material.WATER_BUCKET ? Material.WATER : Material.LAVA);
                player.getInventory().setItemInMainHand(empty.getItemStack());
            }
        } else if (block != null && type.isBlock() && !type.isAir()) {
            if (place(player, block.getRelative(BlockFace.UP), type)) {
                useUp(player, item);
            }
        } else if (block == null && type == Material.FIREWORK_ROCKET && player.isGliding()) {
            player.setVelocity(player.getLocation().getDirection().multiply(1.5));
            useUp(player, item);
        } else if (block == null && type == Material.POTION) {
            if (!new PlayerItemConsumeEvent(player, item, EquipmentSlot.HAND).<PlayerItemConsumeEvent>call().isCancelled()) {
                Out.line(player.getName(), "drank " + item.describe());
                player.getInventory().setItemInMainHand(new ItemStack(Material.GLASS_BOTTLE));
            }
        } else if (block == null && (type == Material.SPLASH_POTION || type == Material.LINGERING_POTION)) {
            ThrownPotion potion = throwFrom(player, ThrownPotion.class, 0.5);
            potion.setItem(new ItemStack(type));
            if (launch(potion)) {
                useUp(player, item);
            }
        } else if (type.isEdible()) {
            if (!new PlayerItemConsumeEvent(player, item.clone(), EquipmentSlot.HAND).<PlayerItemConsumeEvent>call().isCancelled()) {
                player.setFoodLevel(Math.min(20, player.getFoodLevel() + 4));
                useUp(player, item);
                Out.line(player.getName(), "ate " + type + ", food " + player.getFoodLevel());
            }
        }
    }

    /** Drops one of the held items (the Q key) from the eyes; a cancelled PlayerDropItemEvent puts it back. */
    public static void drop(Player player) {
        ItemStack item = player.getInventory().getItemInMainHand();
        if (item.getType().isAir()) {
            return;
        }
        ItemStack one = item.clone();
        one.setAmount(1);
        useUp(player, item);
        Item drop = player.getWorld().dropItem(player.getEyeLocation().subtract(0, 0.3, 0), one);
        drop.setPickupDelay(40);
        drop.setVelocity(player.getLocation().getDirection().multiply(0.3));
        if (new PlayerDropItemEvent(player, drop).<PlayerDropItemEvent>call().isCancelled()) {
            drop.remove();
            player.getInventory().setItemInMainHand(item);
        }
    }

    /** Opens or folds the elytra; a cancelled EntityToggleGlideEvent leaves it as it was. */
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
     * Reels in a fish that bit the hook of the held rod, 8 blocks ahead: the catch (a cod) comes
     * up there and PlayerFishEvent fires; unless it is cancelled, the catch flies to the player.
     */
    public static void fish(Player player) {
        if (player.getInventory().getItemInMainHand().getType() != Material.FISHING_ROD) {
            return;
        }
        double yaw = Math.toRadians(player.getLocation().getYaw());
        Location hook = player.getLocation().add(-Math.sin(yaw) * 8, 0, Math.cos(yaw) * 8);
        Item caught = player.getWorld().dropItem(hook, new ItemStack(Material.COD));
        if (new PlayerFishEvent(player, caught, PlayerFishEvent.State.CAUGHT_FISH).<PlayerFishEvent>call().isCancelled()) {
            caught.remove();
            return;
        }
        Vector pull = player.getLocation().toVector().subtract(hook.toVector()).multiply(0.1);
        caught.setVelocity(pull.setY(pull.getY() + Math.sqrt(Math.sqrt(pull.length() * 10)) * 0.08));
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

    /** The held item, or null for an empty hand, as interact events carry it. */
    private static ItemStack held(Player player) {
        ItemStack item = player.getInventory().getItemInMainHand();
        return item.getType().isAir() ? null : item;
    }

    /** Takes one of the held stack, unless in creative. */
    private static void useUp(Player player, ItemStack item) {
        if (player.getGameMode() != GameMode.CREATIVE) {
            ItemStack left = item.clone();
            left.setAmount(item.getAmount() - 1);
            player.getInventory().setItemInMainHand(left.getAmount() > 0 ? left : null);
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

    /** Clicks respawn on the death screen: the client's CLIENT_STATUS packet, acted on unless a packet listener cancels it. */
    public static void respawn(Player player) {
        if (!PacketEvents.getAPI().getPlayerManager().getUser(player).receivePacket(
            new WrapperPlayClientClientStatus(WrapperPlayClientClientStatus.Action.PERFORM_RESPAWN))) {
            Out.line(player.getName(), "stays on the death screen");
            return;
        }
        player.respawn();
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

    /**
     * Clicks a raw slot of the open window (the top inventory's slots first, then the player's own)
     * with "left", "right", "shift" (left) or "drop". InventoryClickEvent fires with the action the
     * click takes; unless it is cancelled the items move: left picks the stack up or puts the cursor
     * down (swapping the two), right takes half or puts one down, shift moves the stack to the other
     * inventory, drop throws one out.
     */
    public static void click(Player player, int slot, String how) {
        InventoryView view = player.getOpenInventory();
        ClickType click = switch (how) {
            case "right" -> ClickType.RIGHT;
            case "shift" -> ClickType.SHIFT_LEFT;
            case "drop" -> ClickType.DROP;
            default -> ClickType.LEFT;
        };
        ItemStack item = view.getItem(slot);
        ItemStack cursor = player.getItemOnCursor().getType().isAir() ? null : player.getItemOnCursor();
        InventoryAction action = switch (click) {
            case SHIFT_LEFT -> item == null ? InventoryAction.NOTHING : InventoryAction.MOVE_TO_OTHER_INVENTORY;
            case DROP -> item == null ? InventoryAction.NOTHING : InventoryAction.DROP_ONE_SLOT;
            default -> cursor == null ? (item == null ? InventoryAction.NOTHING : click == ClickType.LEFT ? InventoryAction.PICKUP_ALL : InventoryAction.PICKUP_HALF)
                : item == null ? (click == ClickType.LEFT ? InventoryAction.PLACE_ALL : InventoryAction.PLACE_ONE) : InventoryAction.SWAP_WITH_CURSOR;
        };
        int top = view.getTopInventory().getSize();
        SlotType type = view.getType() == InventoryType.CRAFTING && slot < 9
            ? slot == 0 ? SlotType.RESULT : slot < top ? SlotType.CRAFTING : SlotType.ARMOR
            : slot >= top && view.convertSlot(slot) < 9 ? SlotType.QUICKBAR : SlotType.CONTAINER;
        if (new InventoryClickEvent(view, type, slot, click, action).<InventoryClickEvent>call().isCancelled()) {
            Out.line(player.getName(), "slot " + slot + " stays " + (item == null ? "empty" : item.describe()));
            return;
        }
        switch (action) {
            case PICKUP_ALL, SWAP_WITH_CURSOR, PLACE_ALL -> {
                view.setItem(slot, cursor);
                player.setItemOnCursor(item);
            }
            case PICKUP_HALF -> {
                int taken = (item.getAmount() + 1) / 2;
                player.setItemOnCursor(split(item, taken));
                view.setItem(slot, item.getAmount() > 0 ? item : null);
            }
            case PLACE_ONE -> {
                view.setItem(slot, split(cursor, 1));
                player.setItemOnCursor(cursor.getAmount() > 0 ? cursor : null);
            }
            case MOVE_TO_OTHER_INVENTORY -> {
                Inventory other = view.getInventory(slot) == view.getTopInventory() ? view.getBottomInventory() : view.getTopInventory();
                view.setItem(slot, other.addItem(item).get(0));
            }
            case DROP_ONE_SLOT -> {
                player.getWorld().dropItem(player.getEyeLocation(), split(item, 1));
                view.setItem(slot, item.getAmount() > 0 ? item : null);
            }
            default -> { }
        }
    }

    /**
     * Drags the stack on the cursor over raw slots of the open window, an even share in each, the
     * rest staying on the cursor; a cancelled InventoryDragEvent leaves it all on the cursor.
     */
    public static void drag(Player player, int... slots) {
        InventoryView view = player.getOpenInventory();
        ItemStack cursor = player.getItemOnCursor();
        java.util.Map<Integer, ItemStack> added = new java.util.LinkedHashMap<>();
        for (int slot : slots) {
            ItemStack share = cursor.clone();
            share.setAmount(cursor.getAmount() / slots.length);
            added.put(slot, share);
        }
        ItemStack rest = cursor.clone();
        rest.setAmount(cursor.getAmount() % slots.length);
        InventoryDragEvent event = new InventoryDragEvent(view, rest.getAmount() > 0 ? rest : null, cursor, false, added).call();
        if (event.isCancelled()) {
            Out.line(player.getName(), "the cursor keeps " + cursor.describe());
            return;
        }
        added.forEach(view::setItem);
        player.setItemOnCursor(event.getCursor());
    }

    /** Takes this many items off the stack, as a new stack. */
    private static ItemStack split(ItemStack stack, int amount) {
        ItemStack part = stack.clone();
        part.setAmount(amount);
        stack.setAmount(stack.getAmount() - amount);
        return part;
    }

    /** The server's give command: the items go into the inventory. */
    public static void give(Player player, Material material, int amount) {
        player.getInventory().addItem(new ItemStack(material, amount));
        Out.line(player.getName(), "got " + amount + " " + material);
    }
}
