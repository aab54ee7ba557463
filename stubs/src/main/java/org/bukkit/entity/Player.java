/*
 * Imitates a connected player by printing what its client would receive and sending packets
 * through the packet listeners. Several setters only store a value where Bukkit would also sync
 * the client.
 */
package org.bukkit.entity;

import com.github.retrooper.packetevents.PacketEvents;
import com.github.retrooper.packetevents.protocol.entity.type.EntityTypes;
import com.github.retrooper.packetevents.protocol.player.UserProfile;
import com.github.retrooper.packetevents.wrapper.play.server.WrapperPlayServerDestroyEntities;
import com.github.retrooper.packetevents.wrapper.play.server.WrapperPlayServerPlayerInfoRemove;
import com.github.retrooper.packetevents.wrapper.play.server.WrapperPlayServerPlayerInfoUpdate;
import com.github.retrooper.packetevents.wrapper.play.server.WrapperPlayServerPlayerInfoUpdate.Action;
import com.github.retrooper.packetevents.wrapper.play.server.WrapperPlayServerPlayerInfoUpdate.PlayerInfo;
import com.github.retrooper.packetevents.wrapper.PacketWrapper;
import com.github.retrooper.packetevents.wrapper.play.server.WrapperPlayServerPlayerAbilities;
import com.github.retrooper.packetevents.wrapper.play.server.WrapperPlayServerSpawnEntity;
import com.github.retrooper.packetevents.protocol.world.damagetype.DamageTypes;
import com.github.retrooper.packetevents.util.Vector3d;
import com.github.retrooper.packetevents.wrapper.play.server.WrapperPlayServerDamageEvent;
import com.github.retrooper.packetevents.wrapper.play.server.WrapperPlayServerEntityVelocity;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import net.md_5.bungee.api.ChatMessageType;
import net.md_5.bungee.api.chat.BaseComponent;
import org.bukkit.Bukkit;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.OfflinePlayer;
import org.bukkit.Sound;
import org.bukkit.SoundCategory;
import org.bukkit.block.data.BlockData;
import org.bukkit.event.entity.EntityRegainHealthEvent.RegainReason;
import org.bukkit.damage.DamageSource;
import org.bukkit.event.entity.EntityDamageEvent.DamageCause;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.player.PlayerRespawnEvent;
import org.bukkit.event.player.PlayerTeleportEvent;
import org.bukkit.event.player.PlayerTeleportEvent.TeleportCause;
import org.bukkit.event.player.PlayerVelocityEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.Plugin;
import org.bukkit.potion.PotionEffect;
import org.bukkit.profile.PlayerProfile;
import org.bukkit.util.Vector;
import standin.Out;

/**
 * Stand-in for Bukkit's Player. What its client would get (chat, titles, sounds, windows, block
 * changes, who it sees) is printed as "[Name] ...". It moves only when the console moves it.
 */
public class Player extends HumanEntity implements OfflinePlayer {
    private final String name;
    private boolean op;
    private float walkSpeed = 0.2f;
    private float flySpeed = 0.1f;
    private boolean allowFlight;
    private boolean flying;
    private boolean sneaking;
    private int foodLevel = 20;
    private float saturation = 5;
    private int level;
    private float exp;
    private int totalExperience;
    private Location compassTarget;
    private long playerTime;
    private boolean playerTimeRelative = true;
    private String displayName;
    private final Set<UUID> hidden = new HashSet<>();
    private final java.util.Map<String, Boolean> permissions = new java.util.HashMap<>();
    private final Spigot spigot = new Spigot();
    private int regenTicks;

    public Player(String name, boolean op) {
        this.name = name;
        this.op = op;
        this.uuid = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(java.nio.charset.StandardCharsets.UTF_8));
    }

    @Override public String getName() { return name; }
    public String getDisplayName() { return displayName == null ? name : displayName; }
    public void setDisplayName(String name) { this.displayName = name; }
    @Override public boolean isOp() { return op; }
    public void setOp(boolean value) { this.op = value; }

    /** Stand-in host: what a permissions plug-in grants (true) or denies (false) this player, over the defaults. */
    public void setPermission(String name, boolean value) { permissions.put(name, value); }

    @Override
    public boolean hasPermission(String name) {
        return permissions.getOrDefault(name, super.hasPermission(name));
    }

    @Override public Player getPlayer() { return isOnline() ? this : null; }
    @Override public boolean isOnline() { return Bukkit.getPlayer(uuid) == this; }
    /**
     * Always 0 here, where Bukkit reports the client's measured latency.
     */
    public int getPing() { return 0; }
    public PlayerProfile getPlayerProfile() { return new PlayerProfile(uuid, name); }

    @Override public double getEyeHeight() { return sneaking ? 1.27 : 1.62; }

    @Override
    public void sendMessage(String message) {
        Out.line(name, message);
    }

    public Spigot spigot() { return spigot; }

    /** Stand-in for Bukkit's Player.Spigot: chat components, and where on the screen they show. */
    public class Spigot {
        public void sendMessage(ChatMessageType position, BaseComponent... components) {
            String text = BaseComponent.toLegacyText(components);
            Out.line(name, position == ChatMessageType.ACTION_BAR ? "action bar: " + text : text);
        }
    }

    public void playSound(Location location, Sound sound, float volume, float pitch) {
        playSound(location, sound.getKey().getKey(), volume, pitch);
    }

    public void playSound(Location location, Sound sound, SoundCategory category, float volume, float pitch) {
        playSound(location, sound.getKey().getKey(), volume, pitch);
    }

    /**
     * Volume, pitch and any sound category are ignored; the sound is only printed.
     */
    public void playSound(Location location, String sound, float volume, float pitch) {
        Out.line(name, "sound " + sound + " at " + Out.xyz(location));
    }

    public void playSound(Location location, String sound, SoundCategory category, float volume, float pitch) {
        playSound(location, sound, volume, pitch);
    }

    public void sendBlockChange(Location location, BlockData data) {
        Out.line(name, "block change " + location.getBlockX() + "," + location.getBlockY() + "," + location.getBlockZ() + " " + data.getAsString());
    }

    /** Runs the command line as this player, without the leading "/". */
    public boolean performCommand(String command) {
        return Bukkit.getServer().dispatchCommand(this, command);
    }

    public void chat(String message) {
        Bukkit.getServer().chat(this, message);
    }

    public void kickPlayer(String message) {
        Out.line(name, "kicked: " + message);
        Bukkit.getServer().quit(this);
    }

    /** The client drops the player's tab entry and body. */
    public void hidePlayer(Plugin plugin, Player player) {
        // One shared set, with the plugin argument ignored. Bukkit remembers each hiding plugin
        // and keeps the player hidden until all of them show it; here a single showPlayer undoes
        // every hide.
        if (hidden.add(player.getUniqueId())) {
            Out.line(name, "hides " + player.getName());
            send(new WrapperPlayServerPlayerInfoRemove(player.getUniqueId()));
            send(new WrapperPlayServerDestroyEntities(player.getEntityId()));
        }
    }

    public void showPlayer(Plugin plugin, Player player) {
        if (hidden.remove(player.getUniqueId())) {
            Out.line(name, "sees " + player.getName());
            sendPlayer(player);
        }
    }

    /**
     * Stand-in host: the server sends the other player's tab entry (a copy of their profile, with
     * the skin) and body to this client, through the packet listeners, as on a join or a show.
     */
    public void sendPlayer(Player other) {
        UserProfile profile = PacketEvents.getAPI().getPlayerManager().getUser(other).getProfile();
        send(new WrapperPlayServerPlayerInfoUpdate(EnumSet.of(Action.ADD_PLAYER, Action.UPDATE_LISTED), new PlayerInfo(
            new UserProfile(profile.getUUID(), profile.getName(), profile.getTextureProperties()), true, 0,
            com.github.retrooper.packetevents.protocol.player.GameMode.SURVIVAL, null, null)));
        sendSpawn(other);
    }

    /** The client is told to remove the entity (DESTROY_ENTITIES). */
    public void hideEntity(Plugin plugin, Entity entity) {
        if (hidden.add(entity.getUniqueId())) {
            Out.line(name, "hides " + entity);
            send(new WrapperPlayServerDestroyEntities(entity.getEntityId()));
        }
    }

    /** The client is sent the entity again (SPAWN_ENTITY). */
    public void showEntity(Plugin plugin, Entity entity) {
        if (hidden.remove(entity.getUniqueId())) {
            Out.line(name, "sees " + entity);
            sendSpawn(entity);
        }
    }

    /** Stand-in host: the entity's body appears to this client (SPAWN_ENTITY), where it stands. */
    private void sendSpawn(Entity entity) {
        Location at = entity.getLocation();
        send(new WrapperPlayServerSpawnEntity(entity.getEntityId(), entity.getUniqueId(), EntityTypes.getByName(entity.getType().getKey().getKey()),
            new com.github.retrooper.packetevents.protocol.world.Location(at.getX(), at.getY(), at.getZ(), at.getYaw(), at.getPitch()),
            at.getYaw(), 0, null));
    }

    /** Stand-in host: a packet to this player's client, through the packet listeners. */
    private void send(PacketWrapper<?> packet) {
        if (isOnline()) {
            PacketEvents.getAPI().getPlayerManager().sendPacket(this, packet);
        }
    }

    public boolean canSee(Player player) { return !hidden.contains(player.getUniqueId()); }
    public boolean canSee(Entity entity) { return !hidden.contains(entity.getUniqueId()); }

    public float getWalkSpeed() { return walkSpeed; }
    /**
     * Only stores the speed; Bukkit also sends the client its abilities, as setAllowFlight does
     * here.
     */
    public void setWalkSpeed(float value) { walkSpeed = checkSpeed(value); }
    public float getFlySpeed() { return flySpeed; }
    /** The client gets the new speed, as a negative one flies backwards. */
    public void setFlySpeed(float value) {
        if (flySpeed != checkSpeed(value)) {
            flySpeed = value;
            Out.line(name, "fly speed " + value);
        }
    }

    private static float checkSpeed(float value) {
        if (value < -1 || value > 1) {
            throw new IllegalArgumentException(value + " is too high; speeds go from -1 to 1");
        }
        return value;
    }

    public boolean getAllowFlight() { return allowFlight; }

    /** Sends the client its abilities (PLAYER_ABILITIES), as the server does. */
    public void setAllowFlight(boolean flight) {
        allowFlight = flight;
        if (!flight) {
            flying = false;
        }
        send(new WrapperPlayServerPlayerAbilities(isInvulnerable(), flying, allowFlight, gameMode == GameMode.CREATIVE, flySpeed / 2, walkSpeed / 2));
    }

    public boolean isFlying() { return flying; }

    public void setFlying(boolean value) {
        if (value && !allowFlight) {
            throw new IllegalArgumentException("Cannot make player fly if getAllowFlight() is false");
        }
        // Bukkit also sends the client its abilities when flight changes; here the flag is only
        // stored.
        flying = value;
    }

    @Override
    public void setGameMode(GameMode mode) {
        // No PlayerGameModeChangeEvent is fired and no abilities are sent, both of which Bukkit
        // does. Switching to creative also clears flying here, which vanilla leaves as it was.
        super.setGameMode(mode);
        allowFlight = mode == GameMode.CREATIVE || mode == GameMode.SPECTATOR;
        flying = mode == GameMode.SPECTATOR;
    }

    public boolean isSneaking() { return sneaking; }
    public void setSneaking(boolean sneak) { sneaking = sneak; }
    public int getFoodLevel() { return foodLevel; }
    public void setFoodLevel(int value) { foodLevel = value; }
    public float getSaturation() { return saturation; }
    public void setSaturation(float value) { saturation = value; }
    public int getLevel() { return level; }
    public void setLevel(int level) { this.level = level; }
    public float getExp() { return exp; }
    public void setExp(float exp) { this.exp = exp; }
    public int getTotalExperience() { return totalExperience; }
    /**
     * Only the total grows; Bukkit's giveExp also raises the level and the progress bar.
     */
    public void giveExp(int amount) { totalExperience += amount; }

    public Location getCompassTarget() { return compassTarget == null ? getWorld().getSpawnLocation() : compassTarget.clone(); }
    public void setCompassTarget(Location location) { compassTarget = location.clone(); }

    public long getPlayerTime() { return playerTimeRelative ? getWorld().getFullTime() + playerTime : playerTime; }
    public long getPlayerTimeOffset() { return playerTime; }

    public void setPlayerTime(long time, boolean relative) {
        playerTime = time;
        playerTimeRelative = relative;
        Out.line(name, "time " + getPlayerTime());
    }

    public void resetPlayerTime() {
        setPlayerTime(0, true);
    }

    /** Sends the velocity to the client; PlayerVelocityEvent may change or cancel it. */
    @Override
    public void setVelocity(Vector velocity) {
        PlayerVelocityEvent event = new PlayerVelocityEvent(this, velocity.clone()).call();
        if (!event.isCancelled()) {
            super.setVelocity(event.getVelocity());
            Out.line(name, "velocity " + Out.xyz(event.getVelocity().toLocation(getWorld())));
            Vector v = event.getVelocity();
            send(new WrapperPlayServerEntityVelocity(getEntityId(), new Vector3d(v.getX(), v.getY(), v.getZ())));
        }
    }

    @Override
    public boolean teleport(Location to) {
        return teleport(to, TeleportCause.PLUGIN);
    }

    /** Moves the player where PlayerTeleportEvent says, unless it is cancelled. */
    public boolean teleport(Location to, TeleportCause cause) {
        if (dead) {
            return false;
        }
        PlayerTeleportEvent event = new PlayerTeleportEvent(this, getLocation(), to.clone(), cause).call();
        if (event.isCancelled()) {
            return false;
        }
        moveTo(event.getTo());
        Out.line(name, "teleported to " + Out.xyz(event.getTo()) + " in " + event.getTo().getWorld().getName());
        return true;
    }

    /** The client is shown its hurt, and a hit from an entity knocks it back, away from where the hit came from. */
    @Override
    public boolean hurt(double amount, DamageCause cause, Entity damager, DamageSource source) {
        if (!super.hurt(amount, cause, damager, source)) {
            return false;
        }
        send(new WrapperPlayServerDamageEvent(getEntityId(), DamageTypes.GENERIC, damager == null ? -1 : damager.getEntityId(), -1, null));
        if (damager != null && !dead) {
            Location from = source != null && source.getDamageLocation() != null ? source.getDamageLocation() : damager.getLocation();
            Vector away = location.toVector().subtract(from.toVector()).setY(0);
            setVelocity((away.lengthSquared() > 0 ? away.normalize().multiply(0.4) : away).setY(0.4));
        }
        return true;
    }

    /** A dead player stays in the world, dead, until they respawn. */
    @Override
    protected void die() {
        dead = true;
        health = 0;
        List<ItemStack> drops = new ArrayList<>();
        for (ItemStack item : getInventory().getContents()) {
            if (item != null) {
                drops.add(item);
            }
        }
        // Dropped experience here is the total capped at 100, where vanilla gives seven per level,
        // also capped at 100. A player at level 4 with 40 points in all gets 40 here against 28.
        PlayerDeathEvent event = new PlayerDeathEvent(this, damageSource(), drops, Math.min(totalExperience, 100), name + " died").call();
        if (!event.getKeepInventory()) {
            getInventory().clear();
            event.getDrops().forEach(item -> getWorld().dropItemNaturally(getLocation(), item));
        }
        fireTicks = 0;
        clearEffects();
        if (event.getDeathMessage() != null) {
            Bukkit.getServer().broadcast(event.getDeathMessage());
        }
    }

    /** The client shows the effect. */
    @Override
    public boolean addPotionEffect(PotionEffect effect) {
        Out.line(name, "effect " + effect);
        return super.addPotionEffect(effect);
    }

    /** Stand-in host: the client's respawn request; PlayerRespawnEvent says where they come back. */
    public void respawn() {
        if (!dead) {
            return;
        }
        PlayerRespawnEvent event = new PlayerRespawnEvent(this, getWorld().getSpawnLocation(), false).call();
        dead = false;
        health = maxHealth;
        foodLevel = 20;
        saturation = 5;
        fallDistance = 0;
        // The event is always offered the world spawn, with no bed or respawn anchor as vanilla
        // would use.
        moveTo(event.getRespawnLocation());
        Out.line(name, "respawned at " + Out.xyz(event.getRespawnLocation()));
    }

    /** Stand-in host: with food 18 or more, a hurt player heals 1 every 80 ticks (EntityRegainHealthEvent). */
    @Override
    public void tick() {
        super.tick();
        // Only the slow food-18 regeneration is imitated. Vanilla's faster healing at full food
        // with saturation, and the hunger that healing costs, are not.
        if (!isDead() && foodLevel >= 18 && health < maxHealth && ++regenTicks >= 80) {
            regenTicks = 0;
            heal(1, RegainReason.SATIATED);
        }
    }

    @Override
    public String toString() {
        return "Player{" + name + "}";
    }
}
