package io.github.retrooper.packetevents.util;

import com.github.retrooper.packetevents.protocol.item.ItemStack;
import com.github.retrooper.packetevents.protocol.item.type.ItemTypes;

/** Stand-in for PacketEvents' SpigotConversionUtil: Bukkit things as the protocol carries them. */
public final class SpigotConversionUtil {
    private SpigotConversionUtil() {
    }

    public static ItemStack fromBukkitItemStack(org.bukkit.inventory.ItemStack stack) {
        return ItemStack.builder().type(ItemTypes.getByName(stack.getType().getKey().getKey())).amount(stack.getAmount()).build();
    }
}
