package org.bukkit.entity;

import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;
import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Nameable;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.persistence.PersistentDataHolder;
import org.bukkit.util.Vector;

/**
 * Stand-in for Bukkit's Entity: something in a world with a position, a velocity and a few
 * flags. The server ticks it; only what a job needs moves by itself (see the subclasses).
 */
public class Entity implements CommandSender, Nameable, PersistentDataHolder {
    private static final AtomicInteger IDS = new AtomicInteger(1);

    private final int id = IDS.getAndIncrement();
    protected UUID uuid = UUID.randomUUID();
    protected EntityType type;
    protected Location location;
    protected Vector velocity = new Vector();
    protected boolean removed;
    protected int fireTicks;
    protected float fallDistance;
    protected int ticksLived;
    private String customName;
    private boolean glowing;
    private boolean silent;
    private boolean gravity = true;
    private boolean invulnerable;
    private final PersistentDataContainer container = new PersistentDataContainer();

    /** Stand-in host: places the entity in its world; World.spawn calls this. */
    public void place(EntityType type, Location location) {
        this.type = type;
        this.location = location.clone();
    }

    /** Stand-in host: takes the next entity id from the server's counter, for an entity only packets show. */
    public static int nextEntityId() { return IDS.getAndIncrement(); }

    public EntityType getType() { return type; }
    public int getEntityId() { return id; }

    /** The server's own entity behind this one: in this stand-in, the entity itself. */
    public Entity getHandle() { return this; }
    public UUID getUniqueId() { return uuid; }
    public World getWorld() { return location.getWorld(); }
    public Location getLocation() { return location.clone(); }

    public Location getLocation(Location into) {
        if (into != null) {
            into.setWorld(location.getWorld());
            into.setX(location.getX());
            into.setY(location.getY());
            into.setZ(location.getZ());
            into.setYaw(location.getYaw());
            into.setPitch(location.getPitch());
        }
        return into;
    }

    public Vector getVelocity() { return velocity.clone(); }
    public void setVelocity(Vector velocity) { this.velocity = velocity.clone(); }

    public boolean teleport(Location to) {
        moveTo(to);
        return true;
    }

    public boolean teleport(Entity destination) { return teleport(destination.getLocation()); }

    /** Stand-in host: sets the position, moving the entity to the other world's list if needed. */
    public void moveTo(Location to) {
        World from = getWorld();
        location = to.clone();
        if (from != to.getWorld()) {
            from.removeEntity(this);
            to.getWorld().addEntity(this);
        }
    }

    public boolean isOnGround() {
        return getWorld().getBlockAt(location.getBlockX(), (int) Math.floor(location.getY() - 0.01), location.getBlockZ()).getType().isSolid();
    }

    public void remove() {
        if (!removed) {
            removed = true;
            getWorld().removeEntity(this);
        }
    }

    public boolean isValid() { return !removed && !isDead(); }
    public boolean isDead() { return removed; }

    public List<Entity> getNearbyEntities(double x, double y, double z) {
        return getWorld().getNearbyEntities(location, x, y, z).stream().filter(e -> e != this).toList();
    }

    public int getFireTicks() { return fireTicks; }
    public void setFireTicks(int ticks) { this.fireTicks = ticks; }
    public float getFallDistance() { return fallDistance; }
    public void setFallDistance(float distance) { this.fallDistance = distance; }
    public int getTicksLived() { return ticksLived; }
    public void setTicksLived(int value) { this.ticksLived = value; }
    @Override public String getCustomName() { return customName; }
    @Override public void setCustomName(String name) { this.customName = name; }
    public boolean isGlowing() { return glowing; }
    public void setGlowing(boolean flag) { this.glowing = flag; }
    public boolean isSilent() { return silent; }
    public void setSilent(boolean flag) { this.silent = flag; }
    public boolean hasGravity() { return gravity; }
    public void setGravity(boolean gravity) { this.gravity = gravity; }
    public boolean isInvulnerable() { return invulnerable; }
    public void setInvulnerable(boolean flag) { this.invulnerable = flag; }

    /** Nothing rides anything in this stand-in. */
    public boolean isInsideVehicle() { return false; }

    @Override
    public PersistentDataContainer getPersistentDataContainer() { return container; }

    @Override
    public String getName() {
        if (customName != null) {
            return customName;
        }
        String key = type.name().toLowerCase(Locale.ROOT).replace('_', ' ');
        return Character.toUpperCase(key.charAt(0)) + key.substring(1);
    }

    /** Entities other than players have no chat; the message is dropped, as on a server. */
    @Override
    public void sendMessage(String message) {
    }

    @Override
    public boolean hasPermission(String name) {
        return Bukkit.getPluginManager().hasPermission(name, isOp());
    }

    @Override
    public boolean isOp() {
        return false;
    }

    /** Stand-in host: moves by the velocity under gravity and drag, coming to rest on solid ground. */
    protected void fall() {
        if (gravity) {
            velocity.setY(velocity.getY() - 0.04);
        }
        Location next = location.clone().add(velocity);
        if (velocity.getY() < 0 && next.getBlock().getType().isSolid()) {
            next.setY(Math.floor(next.getY()) + 1);
            velocity.setY(0);
            velocity.setX(velocity.getX() * 0.5).setZ(velocity.getZ() * 0.5);
        }
        location = next;
        velocity.multiply(0.98);
    }

    /** Stand-in host: one server tick of this entity. */
    public void tick() {
        ticksLived++;
        if (fireTicks > 0) {
            fireTicks--;
        }
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "#" + id;
    }
}
