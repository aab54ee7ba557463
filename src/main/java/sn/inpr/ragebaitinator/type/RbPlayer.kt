/*
 * Refers to an online player by UUID only, looking up the live Bukkit Player on every access. Each
 * property and method falls back to a default value or null when the player is offline. Commands
 * can make a player control another entity: entity asks CommandManager's transformers first, and
 * the location, world, velocity and viewer logic all follow that entity. Health, inventory,
 * permissions and visibility stay on the real player body. Packet helpers route through the
 * PacketEvents user, and the extension properties at the end of the file wrap Bukkit players,
 * entities and projectiles.
 */
package sn.inpr.ragebaitinator.type

import com.github.retrooper.packetevents.PacketEvents
import com.github.retrooper.packetevents.protocol.player.User
import com.github.retrooper.packetevents.wrapper.PacketWrapper
import java.util.UUID
import org.bukkit.Bukkit
import org.bukkit.GameMode
import org.bukkit.Location
import org.bukkit.Material
import org.bukkit.Sound
import org.bukkit.SoundCategory
import org.bukkit.World
import org.bukkit.block.data.BlockData
import org.bukkit.damage.DamageSource
import org.bukkit.entity.Entity
import org.bukkit.entity.Player
import org.bukkit.entity.Projectile
import org.bukkit.inventory.Inventory
import org.bukkit.inventory.InventoryView
import org.bukkit.inventory.ItemStack
import org.bukkit.potion.PotionEffect
import org.bukkit.potion.PotionEffectType
import org.bukkit.util.Vector
import sn.inpr.ragebaitinator.Main
import sn.inpr.ragebaitinator.command.CommandManager
import sn.inpr.ragebaitinator.command.def.BaseTroll
import sn.inpr.ragebaitinator.utility.HexUtil
import sn.inpr.ragebaitinator.utility.LocationUtil
import sn.inpr.ragebaitinator.utility.PlayerUtil

@Suppress("NOTHING_TO_INLINE")
@JvmInline
value class RbPlayer(val uuid: UUID) {
    constructor(player: Player) : this(player.uniqueId)

    val packetEventsUser: User?
        get() = PacketEvents.getAPI().playerManager.getUser((bukkit ?: return null))

    /**
     * A single-packet call resolves to this inline overload. The vararg overload loops over it.
     */
    inline fun sendPacket(packet: PacketWrapper<*>) = packetEventsUser?.sendPacket(packet)
    fun sendPacket(vararg packets: PacketWrapper<*>) {
        for (packet in packets) {
            sendPacket(packet)
        }
    }

    inline fun sendPacketSilently(packet: PacketWrapper<*>) = packetEventsUser?.sendPacketSilently(packet)
    fun sendPacketSilently(vararg packets: PacketWrapper<*>) {
        for (packet in packets) {
            sendPacketSilently(packet)
        }
    }

    val bukkit: Player?
        get() = Bukkit.getPlayer(uuid)

    val isOnline: Boolean
        get() = bukkit != null

    val others: List<RbPlayer>
        get() = Bukkit.getOnlinePlayers()
            .filter { it.uniqueId != uuid }
            .map { RbPlayer(it) }

    // Gets the entity this player currently controls
    val entity: Entity?
        get() {
            // The first transformer that returns a non-null entity wins. If none does, the
            // player's own body is used.
            return CommandManager.transformers
                .firstNotNullOfOrNull { it.transformation(this) }
                ?: bukkit
        }

    inline val name: String
        get() = bukkit?.name ?: "Unknown"
    /**
     * This id comes from the controlled entity, while bodyEntityId always comes from the player.
     * Both are -1 when unavailable.
     */
    val entityId: Int
        get() = entity?.entityId ?: -1
    inline val bodyEntityId: Int
        get() = bukkit?.entityId ?: -1

    /**
     * When offline this falls back to the first loaded world, and location falls back to its
     * origin.
     */
    inline val world: World get() = entity?.world ?: Bukkit.getWorlds().first()
    inline val location: Location
        get() = entity?.location ?: Location(world, 0.0, 0.0, 0.0)
    inline var velocity
        get() = entity?.velocity ?: Vector(0.0, 0.0, 0.0)
        set(v) {
            entity?.velocity = v
        }

    inline fun send(message: String) = bukkit?.sendMessage(HexUtil.hexifyAndColorCode(message))
    inline fun send(placeholders: Placeholders) = send(placeholders.toString())

    inline fun teleport(location: Location): Boolean? {
        return bukkit?.teleport(location)
    }
    /**
     * Velocity is read from and reapplied to the controlled entity, while the teleport moves the
     * player body.
     */
    inline fun teleportRetainVelocity(location: Location) {
        val v = velocity
        teleport(location)
        velocity = v
    }

    inline var health: Double
        get() = bukkit?.health ?: 0.0
        set(v) {
            bukkit?.health = v
        }
    inline var foodLevel: Int
        get() = bukkit?.foodLevel ?: 0
        set(v) {
            bukkit?.foodLevel = v
        }
    inline var saturation: Float
        get() = bukkit?.saturation ?: 0f
        set(v) {
            bukkit?.saturation = v
        }
    inline var fireTicks: Int
        get() = bukkit?.fireTicks ?: 0
        set(v) {
            bukkit?.fireTicks = v
        }
    inline var fallDistance: Float
        get() = bukkit?.fallDistance ?: 0f
        set(v) {
            bukkit?.fallDistance = v
        }
    /**
     * An offline player counts as dead.
     */
    inline val isDead: Boolean
        get() = bukkit?.isDead ?: true
    inline val isInvulnerable: Boolean
        get() = bukkit?.isInvulnerable ?: false

    inline fun damage(amount: Double, source: DamageSource) = bukkit?.damage(amount, source)
    /**
     * A non-null source makes the damage attributed to that entity; otherwise plain damage is
     * applied.
     */
    inline fun damage(amount: Double, source: Entity? = null) {
        source?.let { bukkit?.damage(amount, it) }
            ?: bukkit?.damage(amount)
    }
    fun packetDamage(damage: Double, local: Boolean = false) {
        PlayerUtil.packetDamage(this, damage, local)
    }

    /**
     * The offline fallbacks are the standard default fly and walk speeds.
     */
    inline var flySpeed: Float
        get() = bukkit?.flySpeed ?: 0.1f
        set(v) {
            bukkit?.flySpeed = v
        }
    inline var walkSpeed: Float
        get() = bukkit?.walkSpeed ?: 0.2f
        set(v) {
            bukkit?.walkSpeed = v
        }
    inline var allowFlight: Boolean
        get() = bukkit?.allowFlight ?: false
        set(v) {
            bukkit?.allowFlight = v
        }
    inline var isFlying: Boolean
        get() = bukkit?.isFlying ?: false
        set(v) {
            bukkit?.isFlying = v
        }
    inline var isGliding: Boolean
        get() = bukkit?.isGliding ?: false
        set(v) {
            bukkit?.isGliding = v
        }
    inline var gameMode: GameMode
        get() = bukkit?.gameMode ?: GameMode.SURVIVAL
        set(v) {
            bukkit?.gameMode = v
        }
    inline val isSwimming: Boolean
        get() = bukkit?.isSwimming ?: false
    inline val isSneaking: Boolean
        get() = bukkit?.isSneaking ?: false
    inline val isInsideVehicle: Boolean
        get() = bukkit?.isInsideVehicle ?: false
    inline val isOnGround: Boolean
        get() = bukkit?.isOnGround ?: false
    inline val eyeHeight: Double
        get() = bukkit?.eyeHeight ?: 0.0
    inline val eyeLocation: Location
        get() = bukkit?.eyeLocation ?: location

    inline var compassTarget: Location
        get() = bukkit?.compassTarget ?: world.spawnLocation
        set(v) {
            bukkit?.compassTarget = v
        }
    inline val playerTimeOffset: Long
        get() = bukkit?.playerTimeOffset ?: 0L
    inline fun setPlayerTime(time: Long, relative: Boolean) = bukkit?.setPlayerTime(time, relative)
    inline fun resetPlayerTime() = bukkit?.resetPlayerTime()

    /**
     * Both inventory views return an empty array when the player is offline.
     */
    inline var contents: Array<ItemStack>
        get() = bukkit?.inventory?.contents ?: arrayOf()
        set(v) {
            bukkit?.inventory?.contents = v
        }
    inline var storageContents: Array<ItemStack>
        get() = bukkit?.inventory?.storageContents ?: arrayOf()
        set(v) {
            bukkit?.inventory?.storageContents = v
        }
    inline val itemInOffHand: ItemStack
        get() = bukkit?.inventory?.itemInOffHand ?: ItemStack(Material.AIR)
    inline val helmet: ItemStack?
        get() = bukkit?.inventory?.helmet

    inline fun clearInventory() = bukkit?.inventory?.clear()
    inline fun removeFromInventory(item: ItemStack) = bukkit?.inventory?.remove(item)
    inline fun openInventory(inventory: Inventory): InventoryView? = bukkit?.openInventory(inventory)

    inline val activePotionEffects: Collection<PotionEffect>
        get() = bukkit?.activePotionEffects ?: emptyList()
    inline fun removePotionEffect(type: PotionEffectType) = bukkit?.removePotionEffect(type)
    inline fun clearPotionEffects() {
        for (potionEffect in activePotionEffects) {
            removePotionEffect(potionEffect.type)
        }
    }

    inline fun playSound(location: Location, sound: String, volume: Float, pitch: Float) =
        bukkit?.playSound(location, sound, volume, pitch)
    inline fun playSound(location: Location, sound: Sound, category: SoundCategory, volume: Float, pitch: Float) =
        bukkit?.playSound(location, sound, category, volume, pitch)

    inline fun sendBlockChange(location: Location, data: BlockData) =
        bukkit?.sendBlockChange(location, data)

    /**
     * False when this player is offline.
     */
    inline fun isVisibleTo(viewer: Player): Boolean {
        return bukkit?.let { viewer.canSee(it) }
            ?: false
    }

    /**
     * This player is included only by the includeSelf flag, whatever the distance. Every other
     * player in the world must be able to see this player and be within range, compared by squared
     * distance. For example, the default 128 gives a limit of 16384.
     */
    inline fun viewers(includeSelf: Boolean = true, range: Double = VIEW_RANGE): List<RbPlayer> {
        val loc = location
        val rangeSq = range * range
        return world.players
            .filter { viewer ->
                if (viewer.uniqueId == uuid) includeSelf
                else this.isVisibleTo(viewer) && viewer.location.distanceSquared(loc) <= rangeSq
            }
            .map { it.rb }
    }

    /**
     * Both the player body and the controlled entity are excluded, since they can differ.
     */
    inline fun nearbyEntities(radius: Double): List<Entity> {
        val p = bukkit
        val e = entity
        return LocationUtil.getEntitiesWithinRadius(location, radius)
            .filter { it != p && it != e }
    }

    /**
     * Returns null without acting if either player is offline. Hiding is tied to this plugin
     * instance.
     */
    inline fun hidePlayer(other: RbPlayer): Unit? {
        val o = other.bukkit ?: return null
        return bukkit?.hidePlayer(Main.instance(), o)
    }

    inline fun showPlayer(other: RbPlayer): Unit? {
        val o = other.bukkit ?: return null
        return bukkit?.showPlayer(Main.instance(), o)
    }

    /**
     * Hiding and then showing makes the client receive the other player afresh.
     */
    fun refreshPlayer(other: RbPlayer) {
        hidePlayer(other)
        showPlayer(other)
    }

    inline fun hideEntity(other: Entity): Unit? {
        return bukkit?.hideEntity(Main.instance(), other)
    }

    inline fun showEntity(other: Entity) = bukkit?.showEntity(Main.instance(), other)

    inline fun canSee(other: RbPlayer): Boolean {
        val player = bukkit ?: return false
        val otherPlayer = other.bukkit ?: return false
        return player.canSee(otherPlayer)
    }

    /**
     * True at or below LocationUtil.downHeightLimit plus offset. A negative offset lowers the
     * threshold.
     */
    inline fun isInVoid(offset: Double = 0.0): Boolean {
        return location.y <= (LocationUtil.downHeightLimit + offset)
    }

    inline fun hasPermission(permission: String): Boolean {
        return bukkit?.hasPermission(permission) ?: false
    }

    /**
     * The node is built from the troll's lowercased name; a troll named "Freeze" checks
     * "ragebaitinator.immune.freeze".
     */
    inline fun isImmune(troll: BaseTroll): Boolean {
        return hasPermission("ragebaitinator.immune.${troll.info.name.lowercase()}")
    }

    override fun toString() = "RbPlayer($name)"

    companion object {
        const val VIEW_RANGE = 128.0

        fun getOnline(): List<RbPlayer> {
            return Bukkit.getOnlinePlayers().map { it.rb }
        }

    }
}

val Player.rb: RbPlayer
    get() {
        return RbPlayer(this)
    }

/**
 * Null for any entity that is not a player.
 */
val Entity.asRb: RbPlayer?
    get() {
        return (this as? Player)?.rb
    }

/**
 * Null unless the projectile was shot by a player.
 */
val Projectile.shooterRb: RbPlayer?
    get() {
        return (shooter as? Player)?.rb
    }

val World.rbPlayers: List<RbPlayer>
    get() {
        return players.map { it.rb }
    }

/**
 * Every packet goes to each player in order, and offline players are skipped.
 */
fun Iterable<RbPlayer>.sendPacket(vararg packets: PacketWrapper<*>) {
    forEach { it.sendPacket(*packets) }
}

/**
 * Each listed player is re-sent to this player's client, hidden and then shown again. This
 * player is not re-sent to them.
 */
fun Iterable<RbPlayer>.refreshFor(player: RbPlayer) {
    forEach { rb -> player.refreshPlayer(rb) }
}
