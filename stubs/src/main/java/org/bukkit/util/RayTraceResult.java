package org.bukkit.util;

import org.bukkit.block.Block;

/** Stand-in for Bukkit's RayTraceResult: where a ray hit, and the block it hit. */
public class RayTraceResult {
    private final Vector hitPosition;
    private final Block hitBlock;

    public RayTraceResult(Vector hitPosition, Block hitBlock) {
        this.hitPosition = hitPosition;
        this.hitBlock = hitBlock;
    }
    public Block getHitBlock() { return hitBlock; }
}
