/*
 * Falls 0.04 faster each tick with no air drag, unlike vanilla. On landing it always sets its
 * block and never drops an item, whatever getDropItem says.
 */
package org.bukkit.entity;

import org.bukkit.Location;
import org.bukkit.block.Block;
import org.bukkit.block.data.BlockData;
import org.bukkit.event.entity.EntityChangeBlockEvent;

/** Stand-in for Bukkit's FallingBlock: falls under gravity and becomes its block where it lands. */
public class FallingBlock extends Entity {
    private BlockData blockData;
    private boolean dropItem = true;

    public BlockData getBlockData() { return blockData.clone(); }
    public void setBlockData(BlockData data) { blockData = data.clone(); }
    public boolean getDropItem() { return dropItem; }
    public void setDropItem(boolean drop) { dropItem = drop; }

    @Override
    public void tick() {
        super.tick();
        if (removed) {
            return;
        }
        if (hasGravity()) {
            velocity.setY(velocity.getY() - 0.04);
        }
        Location next = getLocation().add(velocity);
        Block below = next.getBlock();
        if (below.getType().isSolid() && velocity.getY() < 0) {
            Block landing = below.getRelative(0, 1, 0);
            location = landing.getLocation().add(0.5, 0, 0.5);
            remove();
            if (!new EntityChangeBlockEvent(this, landing, blockData).<EntityChangeBlockEvent>call().isCancelled()) {
                landing.setBlockData(blockData);
            }
            return;
        }
        location = next;
        fallDistance += (float) Math.max(0, -velocity.getY());
    }
}
