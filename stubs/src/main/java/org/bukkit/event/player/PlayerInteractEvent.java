package org.bukkit.event.player;

import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.block.Action;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemStack;

/** Stand-in for Bukkit's PlayerInteractEvent: a click in the air or on a block, with the item in hand. */
public class PlayerInteractEvent extends PlayerEvent implements Cancellable {
    private final Action action;
    private final ItemStack item;
    private final Block clickedBlock;
    private final BlockFace blockFace;
    private final EquipmentSlot hand;
    private Event.Result useItem;
    private Event.Result useClickedBlock;

    public PlayerInteractEvent(Player who, Action action, ItemStack item, Block clickedBlock, BlockFace clickedFace) {
        this(who, action, item, clickedBlock, clickedFace, EquipmentSlot.HAND);
    }

    public PlayerInteractEvent(Player who, Action action, ItemStack item, Block clickedBlock, BlockFace clickedFace, EquipmentSlot hand) {
        super(who);
        this.action = action;
        this.item = item;
        this.clickedBlock = clickedBlock;
        this.blockFace = clickedFace;
        this.hand = hand;
        // Bukkit starts useItemInHand at DEFAULT whatever the item; this stub starts it at DENY
        // with no item and ALLOW with one.
        this.useItem = item == null ? Event.Result.DENY : Event.Result.ALLOW;
        this.useClickedBlock = clickedBlock == null ? Event.Result.DENY : Event.Result.ALLOW;
    }

    /**
     * Bukkit also has hasItem, hasBlock and isBlockInHand; this stub leaves them out.
     */
    public Action getAction() { return action; }
    public ItemStack getItem() { return item; }
    public org.bukkit.Material getMaterial() { return item == null ? org.bukkit.Material.AIR : item.getType(); }
    public Block getClickedBlock() { return clickedBlock; }
    public BlockFace getBlockFace() { return blockFace; }
    public EquipmentSlot getHand() { return hand; }
    public Event.Result useItemInHand() { return useItem; }
    public Event.Result useInteractedBlock() { return useClickedBlock; }
    public void setUseItemInHand(Event.Result result) { useItem = result; }
    public void setUseInteractedBlock(Event.Result result) { useClickedBlock = result; }

    @Override
    public boolean isCancelled() { return useClickedBlock == Event.Result.DENY; }

    @Override
    public void setCancelled(boolean cancel) {
        setUseInteractedBlock(cancel ? Event.Result.DENY : Event.Result.ALLOW);
        setUseItemInHand(cancel ? Event.Result.DENY : Event.Result.ALLOW);
    }
}
