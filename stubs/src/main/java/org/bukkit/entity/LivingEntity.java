package org.bukkit.entity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.damage.DamageSource;
import org.bukkit.damage.DamageType;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.EntityDamageEvent.DamageCause;
import org.bukkit.event.entity.EntityDeathEvent;
import org.bukkit.event.entity.EntityRegainHealthEvent;
import org.bukkit.event.entity.EntityResurrectEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.event.entity.ProjectileLaunchEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.projectiles.ProjectileSource;
import org.bukkit.util.Vector;
import standin.Out;

/**
 * Stand-in for Bukkit's LivingEntity: health, damage through the damage events, death through
 * the death events, potion effects that wear off, and burning that hurts once a second.
 */
public class LivingEntity extends Entity implements ProjectileSource {
    protected double health = 20;
    protected double maxHealth = 20;
    protected double lastDamage;
    protected EntityDamageEvent lastDamageCause;
    protected boolean dead;
    private boolean gliding;
    private boolean swimming;
    private Player killer;
    private final Map<PotionEffectType, PotionEffect> effects = new LinkedHashMap<>();

    public double getHealth() { return health; }

    /** Sets the health, which Bukkit keeps within 0 and the maximum; at 0 the entity dies. */
    public void setHealth(double health) {
        if (health < 0 || health > maxHealth) {
            throw new IllegalArgumentException("Health must be between 0 and " + maxHealth + "(" + health + ")");
        }
        this.health = health;
        if (health <= 0 && !dead) {
            die();
        }
    }

    public double getMaxHealth() { return maxHealth; }

    public void setMaxHealth(double health) {
        maxHealth = health;
        this.health = Math.min(this.health, health);
    }
    public boolean isGliding() { return gliding; }
    public void setGliding(boolean gliding) { this.gliding = gliding; }
    public boolean isSwimming() { return swimming; }
    public void setSwimming(boolean swimming) { this.swimming = swimming; }
    public @org.jetbrains.annotations.Nullable Player getKiller() { return killer; }
    public void setKiller(Player killer) { this.killer = killer; }

    @Override
    public boolean isDead() { return dead || super.isDead(); }

    public double getEyeHeight() { return 0.85; }

    public Location getEyeLocation() {
        Location eye = getLocation();
        eye.setY(eye.getY() + getEyeHeight());
        return eye;
    }

    /** Stand-in host: whether the point is in its body: 0.3 blocks around it, from the feet to a little above the eyes. */
    public boolean encloses(Location point) {
        Location at = getLocation();
        return point.getWorld() == at.getWorld() && Math.abs(point.getX() - at.getX()) <= 0.3 && Math.abs(point.getZ() - at.getZ()) <= 0.3
            && point.getY() >= at.getY() && point.getY() <= at.getY() + getEyeHeight() + 0.2;
    }

    public void damage(double amount) {
        hurt(amount, DamageCause.CUSTOM, null, null);
    }

    public void damage(double amount, Entity source) {
        hurt(amount, source == null ? DamageCause.CUSTOM : DamageCause.ENTITY_ATTACK, source, null);
    }

    public void damage(double amount, DamageSource source) {
        hurt(amount, source.getDamageType().cause(), source.getCausingEntity(), source);
    }

    /**
     * Stand-in host: a hit as the server deals it. The damage event (by entity when there is a
     * damager) may cancel or change it; what is left comes off the health, and 0 health is death.
     */
    public boolean hurt(double amount, DamageCause cause, Entity damager, DamageSource source) {
        if (isDead() || (isInvulnerable() && cause != DamageCause.VOID && cause != DamageCause.KILL) || !canBeHurt(cause)) {
            return false;
        }
        if (source == null) {
            source = DamageSource.builder(damager == null ? DamageType.GENERIC : DamageType.MOB_ATTACK).withCausingEntity(damager).build();
        }
        EntityDamageEvent event = damager == null
            ? new EntityDamageEvent(this, cause, source, amount)
            : new EntityDamageByEntityEvent(damager, this, cause, source, amount);
        // A handler may have killed it meanwhile; the dead take no further hit.
        if (event.<EntityDamageEvent>call().isCancelled() || isDead()) {
            return false;
        }
        lastDamage = event.getFinalDamage();
        lastDamageCause = event;
        if (damager instanceof Player player) {
            killer = player;
        }
        health = Math.max(0, health - event.getFinalDamage());
        Out.line("world", getName() + " hurt " + format(event.getFinalDamage()) + " (" + cause + "), health " + format(health));
        if (health <= 0 && !resurrect()) {
            die();
        }
        return true;
    }

    /**
     * Stand-in host: a totem of undying in a hand saves a dying entity, using the totem up;
     * EntityResurrectEvent comes cancelled without one, and cancelling it lets the death go on.
     */
    private boolean resurrect() {
        EquipmentSlot hand = null;
        if (this instanceof HumanEntity human) {
            for (EquipmentSlot slot : List.of(EquipmentSlot.HAND, EquipmentSlot.OFF_HAND)) {
                if (hand == null && human.getInventory().getItem(slot).getType() == Material.TOTEM_OF_UNDYING) {
                    hand = slot;
                }
            }
        }
        if (new EntityResurrectEvent(this, hand).<EntityResurrectEvent>call().isCancelled()) {
            return false;
        }
        if (hand != null) {
            ((HumanEntity) this).getInventory().setItem(hand, null);
        }
        health = 1;
        clearEffects();
        addPotionEffect(new PotionEffect(PotionEffectType.REGENERATION, 900, 1));
        addPotionEffect(new PotionEffect(PotionEffectType.ABSORPTION, 100, 1));
        addPotionEffect(new PotionEffect(PotionEffectType.FIRE_RESISTANCE, 800, 0));
        Out.line("world", getName() + " is saved by a totem, health " + format(health));
        return true;
    }

    /** Stand-in host: healing as the server does it; EntityRegainHealthEvent may cancel or change it. */
    public void heal(double amount, EntityRegainHealthEvent.RegainReason reason) {
        EntityRegainHealthEvent event = new EntityRegainHealthEvent(this, amount, reason).call();
        if (!event.isCancelled()) {
            health = Math.min(maxHealth, health + event.getAmount());
            Out.line("world", getName() + " healed " + format(event.getAmount()) + " (" + reason + "), health " + format(health));
        }
    }

    /** Stand-in host: whether a hit of this cause can hurt the entity at all. */
    protected boolean canBeHurt(DamageCause cause) {
        return true;
    }

    /** Stand-in host: death as the server handles it; the death event says what drops. */
    protected void die() {
        dead = true;
        health = 0;
        List<ItemStack> drops = new ArrayList<>();
        EntityDeathEvent event = new EntityDeathEvent(this, damageSource(), drops, 0).call();
        if (event.isCancelled()) {
            dead = false;
            health = 1;
            return;
        }
        Out.line("world", getName() + " died");
        drops.forEach(item -> getWorld().dropItemNaturally(getLocation(), item));
        remove();
    }

    protected DamageSource damageSource() {
        return lastDamageCause == null ? DamageSource.builder(DamageType.GENERIC).build() : lastDamageCause.getDamageSource();
    }

    /** Throws a projectile of the class from the eyes along the look; ProjectileLaunchEvent may stop it. */
    public <T extends Projectile> T launchProjectile(Class<? extends T> type) {
        T projectile = getWorld().spawn(getEyeLocation(), type, p -> {
            p.setShooter(this);
            p.setVelocity(getEyeLocation().getDirection().multiply(1.5));
        });
        if (new ProjectileLaunchEvent(projectile).<ProjectileLaunchEvent>call().isCancelled()) {
            projectile.remove();
        }
        return projectile;
    }

    public boolean addPotionEffect(PotionEffect effect) {
        effects.put(effect.getType(), effect);
        return true;
    }

    public void removePotionEffect(PotionEffectType type) { effects.remove(type); }
    public boolean hasPotionEffect(PotionEffectType type) { return effects.containsKey(type); }
    public PotionEffect getPotionEffect(PotionEffectType type) { return effects.get(type); }
    public Collection<PotionEffect> getActivePotionEffects() { return List.copyOf(effects.values()); }

    /** Stand-in host: clears the effects, as dying and respawning do. */
    protected void clearEffects() {
        effects.clear();
    }

    /** The first block along the line of sight that is not see-through (air by default), or the last one within reach. */
    public Block getTargetBlock(Set<Material> transparent, int maxDistance) {
        Location eye = getEyeLocation();
        Vector step = eye.getDirection().multiply(0.05);
        Block block = eye.getBlock();
        for (double travelled = 0; travelled <= maxDistance; travelled += 0.05) {
            block = eye.getBlock();
            Material type = block.getType();
            if (transparent == null ? !type.isAir() : !transparent.contains(type)) {
                return block;
            }
            eye.add(step);
        }
        return block;
    }

    @Override
    public void tick() {
        // Fire hurts on each whole second left, before the tick counts it down.
        boolean burns = fireTicks > 0 && fireTicks % 20 == 0;
        super.tick();
        if (isDead()) {
            return;
        }
        if (burns) {
            hurt(1, DamageCause.FIRE_TICK, null, null);
        }
        if (location.getY() < getWorld().getMinHeight() - 64 && ticksLived % 10 == 0) {
            hurt(4, DamageCause.VOID, null, null);
        }
        effects.replaceAll((type, effect) -> effect.isInfinite() ? effect : effect.withDuration(effect.getDuration() - 1));
        effects.values().removeIf(effect -> !effect.isInfinite() && effect.getDuration() <= 0);
    }

    protected static String format(double value) {
        return String.format(java.util.Locale.ROOT, "%.1f", value);
    }
}
