package standin;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.event.entity.EntityDamageEvent.DamageCause;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.InventoryAction;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryDragEvent;
import org.bukkit.event.inventory.InventoryType.SlotType;
import org.bukkit.event.player.PlayerItemHeldEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerToggleSneakEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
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
        SlotType type = slot < view.getTopInventory().getSize() ? SlotType.CONTAINER : view.convertSlot(slot) < 9 ? SlotType.QUICKBAR : SlotType.CONTAINER;
        if (new InventoryClickEvent(view, type, slot, click, action).<InventoryClickEvent>call().isCancelled()) {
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
        if (!event.isCancelled()) {
            added.forEach(view::setItem);
            player.setItemOnCursor(event.getCursor());
        }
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
