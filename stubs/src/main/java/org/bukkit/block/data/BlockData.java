package org.bukkit.block.data;

import java.util.Locale;
import java.util.Objects;
import java.util.TreeMap;
import org.bukkit.Material;
import org.bukkit.SoundGroup;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;

/** Stand-in for Bukkit's BlockData: a block type with its states, written as "minecraft:type[key=value,...]". */
public class BlockData implements Cloneable {
    private final Material material;
    protected TreeMap<String, String> states = new TreeMap<>();

    public BlockData(Material material) {
        this.material = material;
    }

    /** A block data of the right kind for the material, with its default states. */
    public static BlockData create(Material material) {
        return switch (material) {
            case CAMPFIRE, SOUL_CAMPFIRE -> new Lightable(material, true);
            case FURNACE, BLAST_FURNACE, SMOKER, REDSTONE_LAMP, REDSTONE_TORCH, REDSTONE_WALL_TORCH, REDSTONE_ORE,
                 DEEPSLATE_REDSTONE_ORE -> new Lightable(material, false);
            default -> new BlockData(material);
        };
    }

    /** Parses "minecraft:stone" or "oak_stairs[facing=north]", as Bukkit.createBlockData does. */
    public static BlockData parse(String text) {
        int bracket = text.indexOf('[');
        String name = bracket < 0 ? text : text.substring(0, bracket);
        Material material = Material.matchMaterial(name.trim());
        if (material == null || !material.isBlock()) {
            throw new IllegalArgumentException("Could not parse data: " + text);
        }
        BlockData data = create(material);
        if (bracket >= 0) {
            // Keys and values are taken as written and a pair without '=' is dropped, where Bukkit
            // rejects unknown states with IllegalArgumentException.
            for (String pair : text.substring(bracket + 1, text.lastIndexOf(']')).split(",")) {
                String[] kv = pair.split("=", 2);
                if (kv.length == 2) {
                    data.states.put(kv[0].trim(), kv[1].trim());
                }
            }
        }
        return data;
    }

    public Material getMaterial() { return material; }
    public SoundGroup getSoundGroup() { return SoundGroup.of(material); }

    public String getAsString() {
        String name = "minecraft:" + material.name().toLowerCase(Locale.ROOT);
        if (states.isEmpty()) {
            return name;
        }
        StringBuilder text = new StringBuilder(name).append('[');
        states.forEach((k, v) -> text.append(k).append('=').append(v).append(','));
        text.setCharAt(text.length() - 1, ']');
        return text.toString();
    }

    /**
     * The argument is ignored and every state is written; in Bukkit, true hides states that were
     * never set.
     */
    public String getAsString(boolean hideUnspecified) { return getAsString(); }

    public boolean matches(BlockData data) {
        return data != null && data.material == material && data.states.entrySet().containsAll(states.entrySet());
    }

    /** Plants, torches, carpets and the like stand only on a solid block below. */
    public boolean isSupported(Block block) {
        // A simple rule stands in for the game's own survival checks, which Bukkit uses.
        if (material.isSolid() || !material.isItem() || material.isAir()) {
            return true;
        }
        return block.getRelative(BlockFace.DOWN).getType().isSolid();
    }

    @Override
    public BlockData clone() {
        try {
            BlockData copy = (BlockData) super.clone();
            copy.states = new TreeMap<>(states);
            return copy;
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }

    @Override
    public boolean equals(Object o) { return o instanceof BlockData d && d.material == material && d.states.equals(states); }

    @Override
    public int hashCode() { return Objects.hash(material, states); }

    @Override
    public String toString() { return "BlockData{" + getAsString() + "}"; }
}
