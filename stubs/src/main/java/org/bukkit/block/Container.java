package org.bukkit.block;

import java.util.Set;
import org.bukkit.Material;
import org.bukkit.block.data.BlockData;
import org.bukkit.inventory.BlockInventoryHolder;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

/** Stand-in for Bukkit's Container: a block with an inventory; getInventory is the live one in the world. */
public class Container extends TileState implements BlockInventoryHolder {
    private static final Set<Material> TYPES = Set.of(Material.CHEST, Material.TRAPPED_CHEST, Material.BARREL, Material.DISPENSER,
        Material.DROPPER, Material.HOPPER, Material.SHULKER_BOX, Material.FURNACE, Material.BLAST_FURNACE, Material.SMOKER,
        Material.BREWING_STAND);

    /** The contents when the snapshot was taken, written back by update. */
    private ItemStack[] contents = new ItemStack[0];

    protected Container(Block block, BlockData data) {
        super(block, data);
    }

    /** Stand-in host: whether blocks of this type hold an inventory. */
    public static boolean holds(Material type) {
        return TYPES.contains(type) || type.name().endsWith("_SHULKER_BOX");
    }

    @Override
    public Inventory getInventory() { return block.getWorld().containerAt(block); }

    @Override
    public ItemStack[] savedContents() { return contents.clone(); }

    @Override
    public void restoreContents(ItemStack[] contents) { this.contents = contents == null ? new ItemStack[0] : contents.clone(); }
}
