/*
 * Fakes arrows or bee stingers stuck in a target player by rewriting the entity metadata that
 * other clients receive. init stores the chosen counts in the stuck map, keyed by entity id, and
 * pushes a metadata packet to the player's viewers at once. onPacketSend then rewrites every
 * outgoing metadata packet for a stored id, so later server updates can't restore the real counts.
 * onRemovePlayer drops the entry and, when the player is online and didn't log out, broadcasts
 * zero counts.
 */
package sn.inpr.ragebaitinator.command.impl.toggletroll

import com.github.retrooper.packetevents.event.PacketSendEvent
import com.github.retrooper.packetevents.protocol.entity.data.EntityData
import com.github.retrooper.packetevents.protocol.entity.data.EntityDataTypes
import com.github.retrooper.packetevents.protocol.packettype.PacketType
import com.github.retrooper.packetevents.wrapper.play.server.WrapperPlayServerEntityMetadata

import java.util.concurrent.ConcurrentHashMap

import org.bukkit.Material
import org.bukkit.command.CommandSender

import sn.inpr.ragebaitinator.command.def.Args
import sn.inpr.ragebaitinator.command.def.BaseToggleTroll
import sn.inpr.ragebaitinator.command.def.CommandInfo
import sn.inpr.ragebaitinator.command.def.RemoveReason
import sn.inpr.ragebaitinator.listeners.PacketEventSendSubscriber
import sn.inpr.ragebaitinator.type.RbPlayer
import sn.inpr.ragebaitinator.type.sendPacket

@CommandInfo(
    name = "pincushion",
    description = "Looks like they lost a fight with a skeleton. Sticks fake arrows or bee stingers in a player, which everyone can see.",
    category = CommandInfo.Category.COMBAT,
    icon = Material.SWEET_BERRIES,
    attributes = [CommandInfo.Attribute.LOGOUT, CommandInfo.Attribute.DEATH]
)
class Pincushion : BaseToggleTroll(), PacketEventSendSubscriber {

    enum class Kind { ARROWS, STINGERS, BOTH }

    private val type = param("Type", "What is stuck in them: arrows, stingers or both.", default = Kind.ARROWS)
    /**
     * One count applies to each kind, so BOTH with 20 gives 20 arrows and 20 stingers.
     */
    private val count = param("Count", "How many of each (min 1, max 100).", default = 20, range = 1..100)

    override val syntax = withTarget(type, count)

    // Fake stuck counts, keyed by the player's entity id.
    private val stuck = ConcurrentHashMap<Int, Stuck>()

    private data class Stuck(val arrows: Int, val stingers: Int)

    override fun init(sender: CommandSender, target: RbPlayer, args: Args): String {
        val type = args.get(this.type)
        val count = args.get(this.count)

        // The kind that isn't chosen is zeroed: STINGERS with count 20 gives arrows 0 and stingers
        // 20, while BOTH sets both fields to 20.
        stuck[target.entityId] = Stuck(
            arrows = if (type == Kind.STINGERS) 0 else count,
            stingers = if (type == Kind.ARROWS) 0 else count
        )

        // Pushes the new counts now instead of waiting for the server's next metadata packet for
        // this player.
        broadcast(target)
        return placeholdersOr("init", "%prefix% %c1%%player% %c2%is now full of holes", target).toString()
    }

    override fun deinit(sender: CommandSender, target: RbPlayer): String {
        return placeholdersOr("deinit", "%prefix% %c1%%player% %c2%has been patched up", target).toString()
    }

    /**
     * Removing the entry first means broadcast falls back to zero counts, and onPacketSend stops
     * altering this player's packets.
     */
    override fun onRemovePlayer(player: RbPlayer, reason: RemoveReason) {
        stuck.remove(player.entityId)
        // After a logout, or when the player is offline, no packet is sent.
        if (player.isOnline && reason != RemoveReason.LOGOUT) {
            broadcast(player)
        }
    }

    // Metadata entries for the stuck arrow count and the stinger count.
    private fun metadata(stuck: Stuck): List<EntityData<*>> {
        val arrows = EntityData(ARROW_COUNT_INDEX, EntityDataTypes.INT, stuck.arrows)
        val stingers = EntityData(STINGER_COUNT_INDEX, EntityDataTypes.INT, stuck.stingers)
        return listOf(arrows, stingers)
    }

    private fun broadcast(player: RbPlayer) {
        val playerId = player.entityId
        // Once the entry is gone this fallback is used, so the packet sets both counts to 0.
        val stuck = this.stuck[playerId] ?: Stuck(0, 0)
        val packet = WrapperPlayServerEntityMetadata(playerId, metadata(stuck))
        with(player) {
            viewers().sendPacket(packet)
        }
    }

    override fun onPacketSend(event: PacketSendEvent) {
        // Returns early while no player is targeted, so packets are not wrapped or type-checked at
        // all.
        if (stuck.isEmpty()) return
        if (event.packetType != PacketType.Play.Server.ENTITY_METADATA) return
        val wrapper = WrapperPlayServerEntityMetadata(event)
        // Metadata for entities without an entry passes through unchanged.
        val stuck = this.stuck[wrapper.entityId] ?: return

        // Swap the real counts for the fake ones.
        wrapper.entityMetadata = wrapper.entityMetadata
            .filter { it.index != ARROW_COUNT_INDEX && it.index != STINGER_COUNT_INDEX } +
            metadata(stuck)
    }

    private companion object {
        // Living entity metadata indices for stuck arrows and bee stingers.
        const val ARROW_COUNT_INDEX = 12
        const val STINGER_COUNT_INDEX = 13
    }
}
