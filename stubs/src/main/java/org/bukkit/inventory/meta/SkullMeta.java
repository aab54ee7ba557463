package org.bukkit.inventory.meta;

import java.util.Objects;
import org.bukkit.Bukkit;
import org.bukkit.profile.PlayerProfile;

/** Stand-in for Bukkit's SkullMeta: whose head a player head shows. */
public class SkullMeta extends ItemMeta {
    private PlayerProfile profile;
    public String getOwner() { return profile == null ? null : profile.getName(); }

    /**
     * This returns true for any name, while Bukkit returns false for names over 16 characters.
     */
    public boolean setOwner(String owner) {
        this.profile = owner == null ? null : new PlayerProfile(null, owner);
        return true;
    }

    public PlayerProfile getOwnerProfile() { return profile; }
    public void setOwnerProfile(PlayerProfile profile) { this.profile = profile; }

    @Override
    public boolean equals(Object o) { return super.equals(o) && Objects.equals(((SkullMeta) o).profile, profile); }

    @Override
    public int hashCode() { return super.hashCode() * 31 + Objects.hashCode(profile); }
}
