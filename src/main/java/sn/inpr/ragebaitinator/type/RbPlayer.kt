package sn.inpr.ragebaitinator.type

import com.github.retrooper.packetevents.PacketEvents
import com.github.retrooper.packetevents.protocol.player.User
import com.github.retrooper.packetevents.wrapper.PacketWrapper
import com.github.retrooper.packetevents.wrapper.play.server.WrapperPlayServerPlayerInfo
import com.github.retrooper.packetevents.wrapper.play.server.WrapperPlayServerPlayerRemove
import java.util.UUID
import org.bukkit.Bukkit
import org.bukkit.World
import org.bukkit.entity.Entity
import org.bukkit.entity.Player
import org.bukkit.entity.Projectile

/**
 * Holds only the UUID, so no Player reference is kept. Equality is by UUID, and bukkit is looked
 * up on each access, returning null once the player is offline.
 */
@JvmInline
value class RbPlayer private constructor(private val uuid: UUID) {
    constructor(player: Player) : this(player.uniqueId)

    val bukkit: Player?
        get() = Bukkit.getPlayer(uuid)
    val packet: User?
        get() = bukkit?.let { PacketEvents.getAPI().playerManager.getUser(it) }

    /**
     * Does nothing while the player is offline.
     */
    fun sendPacket(vararg packets: PacketWrapper<*>) {
        bukkit?.let { sendPackets(it, *packets) }
    }

    // Re-sends this player's tab list entry to the given viewer
    fun refreshPlayer(viewer: RbPlayer) {
        val target = bukkit
        if (target != null) {
            // Returns from refreshPlayer without sending if the viewer is offline. The entry is
            // removed first, then added again from the current profile.
            sendPackets(
                viewer.bukkit ?: return,
                WrapperPlayServerPlayerRemove(listOf(uuid)),
                WrapperPlayServerPlayerInfo(
                    WrapperPlayServerPlayerInfo.Action.ADD_PLAYER,
                    getInfoData(toProfile(target))
                )
            )
        }
    }
}

val Player.rb: RbPlayer
    get() {
        return RbPlayer(this)
    }

val Entity.asRb: RbPlayer?
    get() {
        return (this as? Player)?.rb
    }

val Projectile.shooterRb: RbPlayer?
    get() {
        return (shooter as? Player)?.rb
    }

val World.rbPlayers: List<RbPlayer>
    get() {
        return players.map { it.rb }
    }

fun Iterable<RbPlayer>.sendPacket(vararg packets: PacketWrapper<*>) {
    forEach { it.sendPacket(*packets) }
}

/**
 * This player's entry is re-sent to each listed player as the viewer. The listed players' own
 * entries are not re-sent.
 */
fun Iterable<RbPlayer>.refreshFor(player: RbPlayer) {
    forEach { rb -> player.refreshPlayer(rb) }
}
