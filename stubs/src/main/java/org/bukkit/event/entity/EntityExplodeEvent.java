package org.bukkit.event.entity;

import java.util.List;
import org.bukkit.Location;
import org.bukkit.block.Block;
import org.bukkit.entity.Entity;
import org.bukkit.event.Cancellable;

/** Stand-in for Bukkit's EntityExplodeEvent: cancelling it keeps the entity from exploding. */
public class EntityExplodeEvent extends EntityEvent implements Cancellable {
    private final Location location;
    /**
     * Nothing here returns these blocks, unlike Bukkit's blockList().
     */
    private final List<Block> blocks;
    private float yield;

    public EntityExplodeEvent(Entity what, Location location, List<Block> blocks, float yield) {
        super(what);
        this.location = location;
        this.blocks = blocks;
        this.yield = yield;
    }

    public Location getLocation() { return location; }
    public float getYield() { return yield; }
    public void setYield(float yield) { this.yield = yield; }
}
