package org.bukkit.structure;

import java.util.ArrayList;
import java.util.List;
import org.bukkit.block.BlockState;

/** Stand-in for Bukkit's Palette: the block states of a structure. */
public class Palette {
    private final List<BlockState> blocks = new ArrayList<>();

    public List<BlockState> getBlocks() { return blocks; }
}
