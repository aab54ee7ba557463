package org.bukkit.damage;

import org.bukkit.Location;
import org.bukkit.entity.Entity;

/** Stand-in for Bukkit's DamageSource: the type of a hit and the entities behind it. */
public final class DamageSource {
    private final DamageType type;
    private final Entity causingEntity;
    private final Entity directEntity;
    private final Location damageLocation;

    private DamageSource(DamageType type, Entity causingEntity, Entity directEntity, Location damageLocation) {
        this.type = type;
        this.causingEntity = causingEntity;
        this.directEntity = directEntity;
        this.damageLocation = damageLocation;
    }

    public static Builder builder(DamageType type) {
        return new Builder(type);
    }

    public DamageType getDamageType() { return type; }
    /**
     * Bukkit also offers getDirectEntity and getSourceLocation; this stub has no getter for the
     * direct entity it stores.
     */
    public Entity getCausingEntity() { return causingEntity; }
    public Location getDamageLocation() { return damageLocation == null ? null : damageLocation.clone(); }

    /** Stand-in for DamageSource.Builder. */
    public static final class Builder {
        private final DamageType type;
        private Entity causing;
        private Entity direct;
        private Location location;

        private Builder(DamageType type) {
            this.type = type;
        }

        public Builder withCausingEntity(Entity entity) {
            this.causing = entity;
            return this;
        }

        public Builder withDirectEntity(Entity entity) {
            this.direct = entity;
            return this;
        }

        public Builder withDamageLocation(Location location) {
            this.location = location;
            return this;
        }

        public DamageSource build() {
            return new DamageSource(type, causing, direct == null ? causing : direct, location);
        }
    }
}
