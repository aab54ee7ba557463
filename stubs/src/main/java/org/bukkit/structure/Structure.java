package org.bukkit.structure;

import java.util.ArrayList;
import java.util.List;
import org.bukkit.Location;
import org.bukkit.util.BlockVector;

/** Stand-in for Bukkit's Structure: blocks copied from a world, with their contents. */
public class Structure {
    private final List<Palette> palettes = new ArrayList<>();

    /** Copies the blocks of the box at the location; entities are not kept. */
    public void fill(Location corner, BlockVector size, boolean includeEntities) {
        Palette palette = new Palette();
        for (int dx = 0; dx < size.getBlockX(); dx++) {
            for (int dy = 0; dy < size.getBlockY(); dy++) {
                for (int dz = 0; dz < size.getBlockZ(); dz++) {
                    palette.getBlocks().add(corner.clone().add(dx, dy, dz).getBlock().getState());
                }
            }
        }
        palettes.clear();
        palettes.add(palette);
    }

    public List<Palette> getPalettes() { return palettes; }
}
