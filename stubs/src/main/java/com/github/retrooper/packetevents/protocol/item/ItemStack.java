package com.github.retrooper.packetevents.protocol.item;

import com.github.retrooper.packetevents.protocol.item.type.ItemType;

/** Stand-in for PacketEvents' ItemStack: an item as the protocol carries it. */
public class ItemStack {
    /**
     * Only the type and amount are kept here, while PacketEvents' stacks also carry NBT or
     * components, which this builder cannot set.
     */
    private final ItemType type;
    private final int amount;

    private ItemStack(ItemType type, int amount) {
        this.type = type;
        this.amount = amount;
    }

    public static Builder builder() { return new Builder(); }

    public ItemType getType() { return type; }
    public int getAmount() { return amount; }

    @Override
    public String toString() { return amount + " " + type; }

    /** Stand-in for PacketEvents' ItemStack.Builder. */
    public static class Builder {
        private ItemType type;
        private int amount = 1;

        public Builder type(ItemType type) { this.type = type; return this; }
        public Builder amount(int amount) { this.amount = amount; return this; }
        public ItemStack build() { return new ItemStack(type, amount); }
    }
}
