package org.bukkit;

/** Stand-in for Bukkit's SoundGroup: the sounds a kind of block makes. */
public class SoundGroup {
    private final Sound stepSound;

    public SoundGroup(Sound stepSound) {
        this.stepSound = stepSound;
    }

    /** Stand-in host: the group of a block type, by what it is made of. */
    public static SoundGroup of(Material material) {
        String name = material.name();
        return new SoundGroup(name.startsWith("GRASS") ? Sound.BLOCK_GRASS_STEP
            : name.contains("DIRT") || name.contains("GRAVEL") ? Sound.BLOCK_GRAVEL_STEP
            : name.contains("SAND") ? Sound.BLOCK_SAND_STEP
            : name.contains("PLANKS") || name.contains("LOG") || name.contains("WOOD") ? Sound.BLOCK_WOOD_STEP
            : Sound.BLOCK_STONE_STEP);
    }

    public Sound getStepSound() { return stepSound; }
}
