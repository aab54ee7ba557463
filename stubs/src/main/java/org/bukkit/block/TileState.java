package org.bukkit.block;

import org.bukkit.block.data.BlockData;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.persistence.PersistentDataHolder;

/** Stand-in for Bukkit's TileState: a block that carries more than its data, such as items. */
public abstract class TileState extends BlockState implements PersistentDataHolder {
    private final PersistentDataContainer container = new PersistentDataContainer();

    protected TileState(Block block, BlockData data) {
        super(block, data);
    }

    @Override
    public PersistentDataContainer getPersistentDataContainer() { return container; }
}
