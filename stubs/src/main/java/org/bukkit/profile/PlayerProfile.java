package org.bukkit.profile;

import java.io.Serializable;
import java.util.Objects;
import java.util.UUID;

/** Stand-in for Bukkit's PlayerProfile: a player's id and name (this offline server has no skins). */
public class PlayerProfile implements Serializable {
    private final UUID uniqueId;
    private final String name;

    public PlayerProfile(UUID uniqueId, String name) {
        this.uniqueId = uniqueId;
        this.name = name;
    }

    public UUID getUniqueId() { return uniqueId; }
    public String getName() { return name; }

    @Override
    public boolean equals(Object o) { return o instanceof PlayerProfile p && Objects.equals(p.uniqueId, uniqueId) && Objects.equals(p.name, name); }

    @Override
    public int hashCode() { return Objects.hash(uniqueId, name); }
}
