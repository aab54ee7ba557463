/*
 * Models one world in memory. Terrain is computed from height alone. Blocks set since then are
 * kept in a map keyed by packed coordinates, and are written to and read from blocks.txt in the
 * world folder. Container inventories and campfire slots hang off the same keys and are dropped
 * when a block's material changes. Entities live in one list that spawning, removal and the
 * queries share. Each tick advances the time, runs smelting and then ticks each entity, while
 * explosions, lightning and sounds act on that list directly.
 */
package org.bukkit;

import com.github.retrooper.packetevents.PacketEvents;
import com.github.retrooper.packetevents.wrapper.play.server.WrapperPlayServerChangeGameState;
import com.github.retrooper.packetevents.wrapper.play.server.WrapperPlayServerChangeGameState.Reason;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;
import org.bukkit.block.Block;
import org.bukkit.block.BlockState;
import org.bukkit.block.Container;
import org.bukkit.block.Furnace;
import org.bukkit.block.data.BlockData;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.FallingBlock;
import org.bukkit.entity.Item;
import org.bukkit.entity.LightningStrike;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.entity.EntityDamageEvent.DamageCause;
import org.bukkit.event.entity.EntityExplodeEvent;
import org.bukkit.event.inventory.FurnaceStartSmeltEvent;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.material.MaterialData;
import org.bukkit.util.RayTraceResult;
import org.bukkit.util.Vector;
import standin.Out;

/**
 * Stand-in for Bukkit's World: plain terrain (bedrock at the bottom, stone, grass at y 63, air
 * from y 64), the blocks changed since kept in memory and in the world's folder, and the entities
 * in it. Every chunk counts as loaded.
 */
public class World {
    public enum Environment {
        NORMAL, NETHER, THE_END, CUSTOM
    }

    private static final int MIN_HEIGHT = -64;
    private static final int MAX_HEIGHT = 320;
    private static final Map<Material, Material> SMELTS = Map.of(Material.BEEF, Material.COOKED_BEEF, Material.SAND, Material.GLASS,
        Material.OAK_LOG, Material.CHARCOAL);

    private final String name;
    private final UUID uid;
    private final File folder;
    private final Map<Long, BlockData> changed = new HashMap<>();
    private final Map<Long, Inventory> containers = new HashMap<>();
    private final Map<Long, ItemStack[]> campfires = new HashMap<>();
    private final Map<Long, int[]> smelting = new HashMap<>();
    private final List<Entity> entities = new CopyOnWriteArrayList<>();
    private long fullTime = 1000;
    private boolean storm;
    private boolean thundering;
    private boolean autoSave = true;
    private Difficulty difficulty = Difficulty.NORMAL;
    private Location spawn;

    /** Stand-in host: opens the world in its folder, with the blocks saved there before. */
    public World(String name, File folder) {
        this.name = name;
        this.folder = folder;
        this.uid = UUID.nameUUIDFromBytes(("world:" + name).getBytes(StandardCharsets.UTF_8));
        this.spawn = new Location(this, 0.5, 64, 0.5);
        load();
    }

    public String getName() { return name; }
    public UUID getUID() { return uid; }
    /**
     * Always NORMAL here, whatever the world, unlike Bukkit, where the environment follows the
     * world's dimension.
     */
    public Environment getEnvironment() { return Environment.NORMAL; }
    public int getMinHeight() { return MIN_HEIGHT; }
    public int getMaxHeight() { return MAX_HEIGHT; }
    public long getTime() { return fullTime % 24000; }
    /**
     * Replaces the time of day within the current day, so a smaller value moves the full time
     * back: a full time of 1000 set to 500 gives 500. Bukkit's server instead moves forward to the
     * next such time, which gives 24500.
     */
    public void setTime(long time) { fullTime = fullTime - getTime() + time; }
    public long getFullTime() { return fullTime; }
    public void setFullTime(long time) { fullTime = time; }
    public boolean hasStorm() { return storm; }
    public boolean isThundering() { return thundering; }

    /** The players here are sent the start or end of the rain. */
    public void setStorm(boolean storm) {
        this.storm = storm;
        sendWeather(storm ? Reason.BEGIN_RAINING : Reason.END_RAINING, 0);
        sendWeather(Reason.RAIN_LEVEL_CHANGE, storm ? 1 : 0);
    }

    private void sendWeather(Reason reason, float value) {
        getPlayers().forEach(p -> PacketEvents.getAPI().getPlayerManager().sendPacket(p, new WrapperPlayServerChangeGameState(reason, value)));
    }
    public Difficulty getDifficulty() { return difficulty; }
    public void setDifficulty(Difficulty difficulty) { this.difficulty = difficulty; }
    public boolean isAutoSave() { return autoSave; }
    public Location getSpawnLocation() { return spawn.clone(); }
    public boolean setSpawnLocation(Location location) { spawn = location.clone(); return true; }

    public Block getBlockAt(int x, int y, int z) { return new Block(this, x, y, z); }
    public Block getBlockAt(Location location) { return getBlockAt(location.getBlockX(), location.getBlockY(), location.getBlockZ()); }

    public int getHighestBlockYAt(int x, int z) {
        for (int y = MAX_HEIGHT - 1; y > MIN_HEIGHT; y--) {
            if (!blockDataAt(x, y, z).getMaterial().isAir()) {
                return y;
            }
        }
        return MIN_HEIGHT;
    }

    public Block getHighestBlockAt(int x, int z) { return getBlockAt(x, getHighestBlockYAt(x, z), z); }
    public Block getHighestBlockAt(Location location) { return getHighestBlockAt(location.getBlockX(), location.getBlockZ()); }

    /**
     * The first block along the ray that stops it, in steps of 0.05: any block but air, less
     * passable ones when they are ignored and fluids with NEVER; null when none does.
     */
    public RayTraceResult rayTraceBlocks(Location start, Vector direction, double maxDistance, FluidCollisionMode fluidCollisionMode,
                                         boolean ignorePassableBlocks) {
        Vector step = direction.clone().normalize().multiply(0.05);
        Location at = start.clone();
        // Samples points every 0.05 blocks instead of tracing block shapes, so the hit position is
        // the first sample inside the block and no hit face is given. SOURCE_ONLY stops at every
        // fluid block, as ALWAYS does.
        for (double travelled = 0; travelled <= maxDistance; travelled += 0.05, at.add(step)) {
            Block block = at.getBlock();
            Material type = block.getType();
            if (!type.isAir() && !(ignorePassableBlocks && block.isPassable() && !block.isLiquid())
                && !(block.isLiquid() && fluidCollisionMode == FluidCollisionMode.NEVER)) {
                return new RayTraceResult(at.toVector(), block);
            }
        }
        return null;
    }

    /**
     * Every chunk reports as loaded, unlike Bukkit, where this is false for chunks not in memory.
     */
    public boolean isChunkLoaded(int x, int z) { return true; }
    public Chunk getChunkAt(int x, int z) { return new Chunk(this, x, z); }
    public Chunk getChunkAt(Location location) { return getChunkAt(location.getBlockX() >> 4, location.getBlockZ() >> 4); }
    public Chunk getChunkAt(Block block) { return getChunkAt(block.getX() >> 4, block.getZ() >> 4); }

    public List<Entity> getEntities() { return List.copyOf(entities); }
    public List<LivingEntity> getLivingEntities() { return getEntitiesByClass(LivingEntity.class); }
    public List<Player> getPlayers() { return getEntitiesByClass(Player.class).stream().filter(Player::isOnline).toList(); }

    public <T extends Entity> List<T> getEntitiesByClass(Class<T> type) {
        return entities.stream().filter(type::isInstance).map(type::cast).toList();
    }

    public List<Entity> getNearbyEntities(Location location, double x, double y, double z) {
        return entities.stream().filter(e -> {
            Location at = e.getLocation();
            return Math.abs(at.getX() - location.getX()) <= x && Math.abs(at.getY() - location.getY()) <= y
                && Math.abs(at.getZ() - location.getZ()) <= z;
        }).toList();
    }

    /** Makes an entity of the class at the location, as the server does, and prints it. */
    public <T extends Entity> T spawn(Location location, Class<T> type) {
        return spawn(location, type, null);
    }

    public <T extends Entity> T spawn(Location location, Class<T> type, Consumer<? super T> function) {
        return type.cast(spawnEntity(location, EntityType.of(type), function));
    }

    public Entity spawnEntity(Location location, EntityType type) {
        return spawnEntity(location, type, null);
    }

    @SuppressWarnings("unchecked")
    private <T extends Entity> Entity spawnEntity(Location location, EntityType type, Consumer<? super T> function) {
        if (!type.isSpawnable()) {
            throw new IllegalArgumentException("Cannot spawn an entity of type " + type);
        }
        try {
            Entity entity = type.getEntityClass().getDeclaredConstructor().newInstance();
            entity.place(type, new Location(this, location.getX(), location.getY(), location.getZ(), location.getYaw(), location.getPitch()));
            if (function != null) {
                function.accept((T) entity);
            }
            addEntity(entity);
            Out.line("world", "spawned " + entity + " at " + Out.xyz(location));
            return entity;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    public FallingBlock spawnFallingBlock(Location location, BlockData data) {
        return spawn(location, FallingBlock.class, b -> b.setBlockData(data));
    }

    public FallingBlock spawnFallingBlock(Location location, MaterialData data) {
        return spawnFallingBlock(location, data.getItemType().createBlockData());
    }

    public Item dropItem(Location location, ItemStack item) {
        return spawn(location, Item.class, i -> i.setItemStack(item));
    }

    /** Drops the stack with a small random offset and push, as a broken block's drop. */
    public Item dropItemNaturally(Location location, ItemStack item) {
        Location at = location.clone().add(0.25 + Math.random() * 0.5, 0.25 + Math.random() * 0.5, 0.25 + Math.random() * 0.5);
        Item drop = dropItem(at, item);
        drop.setVelocity(new Vector(Math.random() * 0.2 - 0.1, 0.2, Math.random() * 0.2 - 0.1));
        return drop;
    }

    public boolean createExplosion(Location location, float power) {
        return createExplosion(location, power, false, true);
    }

    public boolean createExplosion(Location location, float power, boolean setFire) {
        return createExplosion(location, power, setFire, true);
    }

    public boolean createExplosion(Location location, float power, boolean setFire, boolean breakBlocks) {
        return explode(null, location, power, setFire, breakBlocks);
    }

    public boolean createExplosion(Location location, float power, boolean setFire, boolean breakBlocks, Entity source) {
        return explode(source, location, power, setFire, breakBlocks);
    }

    public boolean createExplosion(double x, double y, double z, float power) {
        return createExplosion(new Location(this, x, y, z), power);
    }

    public boolean createExplosion(double x, double y, double z, float power, boolean setFire, boolean breakBlocks) {
        return createExplosion(new Location(this, x, y, z), power, setFire, breakBlocks);
    }

    /**
     * Stand-in host: an explosion. An entity's explosion fires EntityExplodeEvent first, and
     * cancelling it stops the explosion. Living entities within twice the power take damage that
     * falls off with distance and are pushed away, and dropped items there burn up; with breakBlocks,
     * the blocks within the power (but bedrock, obsidian and barriers) become air: none at power 0.
     */
    public boolean explode(Entity source, Location location, float power, boolean setFire, boolean breakBlocks) {
        List<Block> blocks = new ArrayList<>();
        if (breakBlocks && power > 0) {
            int radius = (int) Math.ceil(power);
            for (int dx = -radius; dx <= radius; dx++) {
                for (int dy = -radius; dy <= radius; dy++) {
                    for (int dz = -radius; dz <= radius; dz++) {
                        Block block = location.clone().add(dx, dy, dz).getBlock();
                        Material type = block.getType();
                        // Every non-air block in the sphere breaks except these three, whereas the
                        // server weighs each block's blast resistance along rays, so other
                        // resistant blocks can survive there.
                        if (dx * dx + dy * dy + dz * dz <= power * power && !type.isAir() && type != Material.BEDROCK
                            && type != Material.OBSIDIAN && type != Material.BARRIER) {
                            blocks.add(block);
                        }
                    }
                }
            }
        }
        float yield = 1 / Math.max(power, 1);
        if (source != null) {
            EntityExplodeEvent event = new EntityExplodeEvent(source, location.clone(), blocks, yield).call();
            if (event.isCancelled()) {
                return false;
            }
        }
        Out.line("world", "explosion of power " + power + " at " + Out.xyz(location) + (source == null ? "" : " by " + source)
            + (blocks.isEmpty() ? "" : ", " + blocks.size() + " blocks broken"));
        for (Block block : blocks) {
            // Broken blocks drop nothing here, whereas the server drops items from them at the
            // event's yield.
            block.setType(Material.AIR);
            if (setFire && Math.random() < 1 / 3.0 && block.getRelative(0, -1, 0).getType().isSolid()) {
                block.setType(Material.FIRE);
            }
        }
        double reach = power * 2;
        for (LivingEntity entity : getLivingEntities()) {
            double distance = entity.getLocation().distance(location);
            if (distance >= reach || reach == 0) {
                continue;
            }
            // No cover between the entity and the blast is counted, unlike the game, which scales
            // impact by how exposed the entity is. For example, power 4 gives a reach of 8, and at
            // distance 4 the impact is 0.5, so the damage is (0.25 + 0.5) / 2 * 7 * 8 + 1 = 22.
            double impact = 1 - distance / reach;
            double damage = (impact * impact + impact) / 2 * 7 * reach + 1;
            entity.hurt(damage, source == null ? DamageCause.BLOCK_EXPLOSION : DamageCause.ENTITY_EXPLOSION, source, null);
            Vector push = entity.getLocation().toVector().subtract(location.toVector());
            if (push.lengthSquared() > 0) {
                entity.setVelocity(entity.getVelocity().add(push.normalize().multiply(impact)));
            }
        }
        getEntitiesByClass(Item.class).stream().filter(item -> item.getLocation().distance(location) < reach).forEach(Item::remove);
        return true;
    }

    /** Lightning strikes: living entities within 3 blocks take 5 damage from it and catch fire. */
    public LightningStrike strikeLightning(Location location) {
        LightningStrike strike = (LightningStrike) spawnEntity(location, EntityType.LIGHTNING_BOLT);
        for (LivingEntity entity : getLivingEntities()) {
            if (entity.getLocation().distance(location) <= 3) {
                entity.setFireTicks(Math.max(entity.getFireTicks(), 160));
                entity.hurt(5, DamageCause.LIGHTNING, strike, null);
            }
        }
        return strike;
    }

    public void playSound(Location location, Sound sound, float volume, float pitch) {
        playSound(location, sound.getKey().getKey(), volume, pitch);
    }

    public void playSound(Location location, Sound sound, SoundCategory category, float volume, float pitch) {
        // The category argument is ignored, so the sound plays as with the form without one,
        // unlike Bukkit, which plays it under that category.
        playSound(location, sound.getKey().getKey(), volume, pitch);
    }

    /** Plays to the players within hearing: 16 blocks, or more when louder. */
    public void playSound(Location location, String sound, float volume, float pitch) {
        double range = Math.max(16, 16 * volume);
        for (Player player : getPlayers()) {
            if (player.getLocation().distance(location) <= range) {
                player.playSound(location, sound, volume, pitch);
            }
        }
    }

    public void playSound(Entity entity, Sound sound, float volume, float pitch) {
        playSound(entity.getLocation(), sound, volume, pitch);
    }

    public void spawnParticle(Particle particle, Location location, int count, double offsetX, double offsetY, double offsetZ, double extra) {
        // Only prints a line, and the offsets, extra value and data are ignored; Bukkit instead
        // sends the particles to nearby players.
        Out.line("world", "particles " + particle + " x" + count + " at " + Out.xyz(location));
    }

    public <T> void spawnParticle(Particle particle, Location location, int count, double offsetX, double offsetY, double offsetZ, double extra, T data) {
        spawnParticle(particle, location, count, offsetX, offsetY, offsetZ, extra);
    }

    public <T> void spawnParticle(Particle particle, Location location, int count, double offsetX, double offsetY, double offsetZ, T data) {
        spawnParticle(particle, location, count, offsetX, offsetY, offsetZ, 1.0, data);
    }

    /** Writes the changed blocks to the world's folder. */
    public void save() {
        StringBuilder text = new StringBuilder();
        synchronized (changed) {
            changed.forEach((key, data) -> text.append(x(key)).append(' ').append(y(key)).append(' ').append(z(key)).append(' ')
                .append(data.getAsString()).append('\n'));
        }
        try {
            Files.createDirectories(folder.toPath());
            Files.writeString(new File(folder, "blocks.txt").toPath(), text);
        } catch (IOException e) {
            throw new IllegalStateException("Could not save " + name, e);
        }
    }

    private void load() {
        File file = new File(folder, "blocks.txt");
        if (!file.exists()) {
            return;
        }
        try {
            for (String line : Files.readAllLines(file.toPath())) {
                String[] parts = line.split(" ", 4);
                if (parts.length == 4) {
                    changed.put(key(Integer.parseInt(parts[0]), Integer.parseInt(parts[1]), Integer.parseInt(parts[2])), BlockData.parse(parts[3]));
                }
            }
        } catch (IOException e) {
            throw new IllegalStateException("Could not load " + name, e);
        }
    }

    /** Stand-in host: the block data at a position, changed or generated. */
    public BlockData blockDataAt(int x, int y, int z) {
        BlockData data;
        synchronized (changed) {
            data = changed.get(key(x, y, z));
        }
        return data != null ? data : generated(y);
    }

    /**
     * Stand-in host: the block light at a position: the brightest light-giving block that was
     * placed, less its distance in blocks along the axes. Generated terrain gives none.
     */
    public int blockLightAt(int x, int y, int z) {
        int light = 0;
        synchronized (changed) {
            for (Map.Entry<Long, BlockData> entry : changed.entrySet()) {
                long key = entry.getKey();
                int emitted = switch (entry.getValue().getMaterial()) {
                    case GLOWSTONE, SEA_LANTERN, LANTERN, JACK_O_LANTERN, LAVA, FIRE -> 15;
                    case TORCH, WALL_TORCH -> 14;
                    case SOUL_TORCH, SOUL_LANTERN, SOUL_FIRE -> 10;
                    case REDSTONE_TORCH, REDSTONE_WALL_TORCH -> 7;
                    default -> 0;
                };
                light = Math.max(light, emitted - Math.abs(x(key) - x) - Math.abs(y(key) - y) - Math.abs(z(key) - z));
            }
        }
        return light;
    }

    /** Stand-in host: changes the block at a position, dropping what the old block held, and prints it. */
    public void setBlockData(int x, int y, int z, BlockData data) {
        BlockData old = blockDataAt(x, y, z);
        long key = key(x, y, z);
        synchronized (changed) {
            changed.put(key, data);
        }
        if (old.getMaterial() != data.getMaterial()) {
            containers.remove(key);
            campfires.remove(key);
        }
        if (!old.equals(data)) {
            Out.line("world", "block " + x + "," + y + "," + z + " " + short_(old) + " -> " + short_(data));
        }
    }

    /** Stand-in host: the live inventory of a container block, made when first asked for. */
    public Inventory containerAt(Block block) {
        return containers.computeIfAbsent(key(block.getX(), block.getY(), block.getZ()), k -> {
            Material type = block.getType();
            InventoryType kind = switch (type) {
                case DISPENSER -> InventoryType.DISPENSER;
                case DROPPER -> InventoryType.DROPPER;
                case HOPPER -> InventoryType.HOPPER;
                case FURNACE -> InventoryType.FURNACE;
                case BLAST_FURNACE -> InventoryType.BLAST_FURNACE;
                case SMOKER -> InventoryType.SMOKER;
                case BREWING_STAND -> InventoryType.BREWING;
                case BARREL -> InventoryType.BARREL;
                default -> type.name().endsWith("SHULKER_BOX") ? InventoryType.SHULKER_BOX : InventoryType.CHEST;
            };
            BlockState holder = BlockState.create(block, block.getBlockData());
            return new Inventory(holder instanceof Container c ? c : null, kind, kind.getDefaultSize(), kind.getDefaultTitle());
        });
    }

    /** Stand-in host: a furnace's cook time and total cook time while it smelts, or null. */
    public int[] smeltingAt(Block block) {
        return smelting.get(key(block.getX(), block.getY(), block.getZ()));
    }

    /**
     * Stand-in host: each furnace with something to smelt in slot 0 and fuel in slot 1 cooks it.
     * FurnaceStartSmeltEvent says for how many ticks (200 unless changed); then one input and one
     * fuel are used up and the result goes to slot 2.
     */
    private void smelt() {
        for (Map.Entry<Long, Inventory> entry : List.copyOf(containers.entrySet())) {
            long key = entry.getKey();
            Inventory furnace = entry.getValue();
            ItemStack input = furnace.getItem(0);
            Material result = input == null || !(furnace.getHolder() instanceof Furnace) ? null : SMELTS.get(input.getType());
            if (result == null || furnace.getItem(1) == null) {
                smelting.remove(key);
                continue;
            }
            Block block = getBlockAt(x(key), y(key), z(key));
            int[] progress = smelting.get(key);
            if (progress == null) {
                progress = new int[] {0, new FurnaceStartSmeltEvent(block, input.clone(), 200).<FurnaceStartSmeltEvent>call().getTotalCookTime()};
                smelting.put(key, progress);
            }
            if (++progress[0] >= progress[1]) {
                smelting.remove(key);
                useOne(furnace, 0);
                useOne(furnace, 1);
                ItemStack made = furnace.getItem(2);
                furnace.setItem(2, new ItemStack(result, made == null ? 1 : made.getAmount() + 1));
                Out.line("world", "furnace " + x(key) + "," + y(key) + "," + z(key) + " made " + result);
            }
        }
    }

    private static void useOne(Inventory inventory, int slot) {
        ItemStack item = inventory.getItem(slot);
        inventory.setItem(slot, item.getAmount() > 1 ? new ItemStack(item.getType(), item.getAmount() - 1) : null);
    }

    /** Stand-in host: the four item slots of a campfire block. */
    public ItemStack[] campfireAt(Block block) {
        return campfires.computeIfAbsent(key(block.getX(), block.getY(), block.getZ()), k -> new ItemStack[4]);
    }

    /** Stand-in host: what the block holds now, or null for a block that holds nothing. */
    public ItemStack[] contentsAt(Block block) {
        Material type = block.getType();
        if (Container.holds(type)) {
            return containerAt(block).getContents();
        }
        if (type == Material.CAMPFIRE || type == Material.SOUL_CAMPFIRE) {
            return campfireAt(block).clone();
        }
        return null;
    }

    /** Stand-in host: sets what the block holds. */
    public void setContentsAt(Block block, ItemStack[] contents) {
        Material type = block.getType();
        if (Container.holds(type)) {
            containerAt(block).setContents(contents);
        } else if (type == Material.CAMPFIRE || type == Material.SOUL_CAMPFIRE) {
            System.arraycopy(contents, 0, campfireAt(block), 0, Math.min(4, contents.length));
        }
    }

    /** Stand-in host: adds a made entity to this world's list. */
    public void addEntity(Entity entity) {
        entities.add(entity);
    }

    /** Stand-in host: takes an entity out of this world's list; a removed one is printed. */
    public void removeEntity(Entity entity) {
        if (entities.remove(entity) && !(entity instanceof Player)) {
            Out.line("world", "removed " + entity);
        }
    }

    /** Stand-in host: one tick of the world: time passes, furnaces smelt and every entity ticks. */
    public void tick() {
        fullTime++;
        smelt();
        for (Entity entity : entities) {
            entity.tick();
        }
    }

    private BlockData generated(int y) {
        Material type = y < MIN_HEIGHT || y >= 64 ? Material.AIR
            : y == MIN_HEIGHT ? Material.BEDROCK
            : y == 63 ? Material.GRASS_BLOCK
            : y >= 60 ? Material.DIRT
            : Material.STONE;
        return type.createBlockData();
    }

    private static String short_(BlockData data) {
        return data.getAsString().replace("minecraft:", "");
    }

    private static long key(int x, int y, int z) {
        return ((long) x & 0x3FFFFFF) << 38 | ((long) z & 0x3FFFFFF) << 12 | ((long) y & 0xFFF);
    }

    private static int x(long key) { return (int) (key >> 38); }
    private static int y(long key) { return (int) (key << 52 >> 52); }
    private static int z(long key) { return (int) (key << 26 >> 38); }

    @Override
    public String toString() { return "World{" + name + "}"; }
}
