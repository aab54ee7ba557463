package org.bukkit.inventory;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import org.bukkit.Material;
import org.bukkit.entity.HumanEntity;
import org.bukkit.event.inventory.InventoryType;

/** Stand-in for Bukkit's Inventory: a row of slots, each empty (null) or holding a stack. */
public class Inventory implements Iterable<ItemStack> {
    protected final ItemStack[] items;
    private final InventoryType type;
    private final InventoryHolder holder;
    private final String title;
    private final List<HumanEntity> viewers = new ArrayList<>();

    public Inventory(InventoryHolder holder, InventoryType type, int size, String title) {
        if (type == InventoryType.CHEST && (size < 9 || size > 54 || size % 9 != 0)) {
            throw new IllegalArgumentException("Chest inventory size has to be a multiple of 9 from 9 to 54, not " + size);
        }
        this.items = new ItemStack[size];
        this.type = type;
        this.holder = holder;
        this.title = title;
    }

    public int getSize() { return items.length; }
    public InventoryType getType() { return type; }
    public InventoryHolder getHolder() { return holder; }
    public List<HumanEntity> getViewers() { return viewers; }
    /**
     * Fixed at 64 in this stub; Bukkit also has setMaxStackSize to change it.
     */
    public int getMaxStackSize() { return 64; }

    /** Stand-in host: the title a view of this inventory starts with. */
    public String getTitle() { return title; }

    public ItemStack getItem(int index) {
        ItemStack item = items[index];
        return item == null || item.getType().isAir() ? null : item;
    }

    public void setItem(int index, ItemStack item) {
        items[index] = item == null || item.getType().isAir() ? null : item;
        changed();
    }

    public ItemStack[] getContents() {
        ItemStack[] copy = new ItemStack[items.length];
        for (int i = 0; i < items.length; i++) {
            copy[i] = getItem(i);
        }
        return copy;
    }

    public void setContents(ItemStack[] contents) {
        if (contents.length > items.length) {
            throw new IllegalArgumentException("Invalid inventory size (" + contents.length + "); expected " + items.length + " or less");
        }
        for (int i = 0; i < items.length; i++) {
            items[i] = i < contents.length && contents[i] != null && !contents[i].getType().isAir() ? contents[i] : null;
        }
        changed();
    }

    public ItemStack[] getStorageContents() { return getContents(); }
    public void setStorageContents(ItemStack[] contents) { setContents(contents); }

    public void clear() {
        Arrays.fill(items, null);
        changed();
    }

    public void clear(int index) {
        setItem(index, null);
    }

    public boolean isEmpty() { return Arrays.stream(items).allMatch(Objects::isNull); }

    public int first(Material material) {
        for (int i = 0; i < items.length; i++) {
            if (items[i] != null && items[i].getType() == material) {
                return i;
            }
        }
        return -1;
    }

    public boolean contains(Material material) { return first(material) >= 0; }

    /** Fills similar stacks first, then empty slots; what does not fit comes back by argument index. */
    public HashMap<Integer, ItemStack> addItem(ItemStack... stacks) {
        HashMap<Integer, ItemStack> leftover = new HashMap<>();
        for (int n = 0; n < stacks.length; n++) {
            int amount = stacks[n].getAmount();
            int max = stacks[n].getMaxStackSize();
            for (int i = 0; i < storageSize() && amount > 0; i++) {
                if (items[i] != null && items[i].isSimilar(stacks[n]) && items[i].getAmount() < max) {
                    int moved = Math.min(amount, max - items[i].getAmount());
                    items[i].setAmount(items[i].getAmount() + moved);
                    amount -= moved;
                }
            }
            for (int i = 0; i < storageSize() && amount > 0; i++) {
                if (items[i] == null) {
                    ItemStack put = stacks[n].clone();
                    put.setAmount(Math.min(amount, max));
                    items[i] = put;
                    amount -= put.getAmount();
                }
            }
            if (amount > 0) {
                ItemStack left = stacks[n].clone();
                left.setAmount(amount);
                leftover.put(n, left);
            }
        }
        changed();
        return leftover;
    }

    /** Empties every slot holding a stack equal to this one. */
    public void remove(ItemStack item) {
        for (int i = 0; i < items.length; i++) {
            if (items[i] != null && items[i].equals(item)) {
                items[i] = null;
            }
        }
        changed();
    }

    public void remove(Material material) {
        for (int i = 0; i < items.length; i++) {
            if (items[i] != null && items[i].getType() == material) {
                items[i] = null;
            }
        }
        changed();
    }

    @Override
    public Iterator<ItemStack> iterator() {
        // Bukkit returns a ListIterator whose set writes into the inventory; this stub iterates a
        // copy of the contents.
        return Arrays.asList(getContents()).iterator();
    }

    /** The slots addItem fills; a player's armour and off hand are left out. */
    protected int storageSize() {
        return items.length;
    }

    /** Stand-in host: each viewer's client gets the new contents at the end of the tick. */
    protected void changed() {
        for (HumanEntity viewer : viewers) {
            viewer.getOpenInventory().markChanged();
        }
    }
}
