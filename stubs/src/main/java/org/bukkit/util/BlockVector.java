package org.bukkit.util;

/** Stand-in for Bukkit's BlockVector: a vector for block positions and sizes. */
public class BlockVector extends Vector {
    public BlockVector() {
    }

    public BlockVector(int x, int y, int z) {
        super(x, y, z);
    }

    public BlockVector(double x, double y, double z) {
        super(x, y, z);
    }

    @Override
    public BlockVector clone() {
        return (BlockVector) super.clone();
    }
}
