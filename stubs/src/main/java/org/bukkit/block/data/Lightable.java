package org.bukkit.block.data;

import org.bukkit.Material;

/** Stand-in for Bukkit's Lightable: a block that is lit or not, such as a campfire or furnace. */
public class Lightable extends BlockData {
    public Lightable(Material material, boolean lit) {
        super(material);
        setLit(lit);
    }

    public boolean isLit() { return Boolean.parseBoolean(states.get("lit")); }
    public void setLit(boolean lit) { states.put("lit", String.valueOf(lit)); }
}
