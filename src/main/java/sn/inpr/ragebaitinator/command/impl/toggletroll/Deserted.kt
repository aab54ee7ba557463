/*
 * Hides every other player from each targeted player by rewriting what the server sends them. On
 * init, the players the target already sees are removed as entities and from the tab list. After
 * that, onPacketSend drops spawns of any player entity but the target's own and trims tab-list
 * updates to the target's own entry. onAsyncPlayerChat keeps targets out of the recipients of
 * anyone else's chat. When a target is removed for any reason but logout, the others are refreshed
 * for them so they show up again.
 */
package sn.inpr.ragebaitinator.command.impl.toggletroll

import com.github.retrooper.packetevents.event.PacketSendEvent
import com.github.retrooper.packetevents.protocol.entity.type.EntityTypes
import com.github.retrooper.packetevents.protocol.packettype.PacketType
import com.github.retrooper.packetevents.wrapper.play.server.WrapperPlayServerDestroyEntities
import com.github.retrooper.packetevents.wrapper.play.server.WrapperPlayServerPlayerInfoRemove
import com.github.retrooper.packetevents.wrapper.play.server.WrapperPlayServerPlayerInfoUpdate
import com.github.retrooper.packetevents.wrapper.play.server.WrapperPlayServerSpawnEntity
import com.github.retrooper.packetevents.wrapper.play.server.WrapperPlayServerSpawnPlayer

import org.bukkit.Bukkit
import org.bukkit.Material
import org.bukkit.command.CommandSender
import org.bukkit.event.player.AsyncPlayerChatEvent

import sn.inpr.ragebaitinator.command.def.Args
import sn.inpr.ragebaitinator.command.def.BaseToggleTroll
import sn.inpr.ragebaitinator.command.def.CommandInfo
import sn.inpr.ragebaitinator.command.def.RemoveReason
import sn.inpr.ragebaitinator.listeners.AsyncPlayerChatSubscriber
import sn.inpr.ragebaitinator.listeners.PacketEventSendSubscriber
import sn.inpr.ragebaitinator.type.RbPlayer
import sn.inpr.ragebaitinator.type.refreshFor

@CommandInfo(name = "deserted", description = "Where did everyone go?", category = CommandInfo.Category.ILLUSIONS, icon = Material.DEAD_BUSH,
        attributes = [CommandInfo.Attribute.LOGOUT])
class Deserted : BaseToggleTroll(), PacketEventSendSubscriber, AsyncPlayerChatSubscriber {
    override fun init(sender: CommandSender, target: RbPlayer, args: Args): String {
        val others = target.others
        if (others.isNotEmpty()) {
            // All the others' entity ids go out in one destroy packet, and both packets are
            // skipped when there is nobody else to hide.
            target.sendPacket(WrapperPlayServerDestroyEntities(*others.map { it.bodyEntityId }.toIntArray()))
            target.sendPacket(WrapperPlayServerPlayerInfoRemove(others.map { it.uuid }))
        }
        return placeholdersOr("init", "%prefix% %c2%Everyone has vanished from %c1%%player%%c2%'s world", target).toString()
    }

    override fun deinit(sender: CommandSender, target: RbPlayer): String {
        return placeholdersOr("deinit", "%prefix% %c2%Everyone is back in %c1%%player%%c2%'s world", target).toString()
    }

    override fun onRemovePlayer(player: RbPlayer, reason: RemoveReason) {
        // A target who logged out has no client left to restore.
        if (reason === RemoveReason.LOGOUT) return
        // refreshFor on the others is what brings them back, because nothing hidden by this troll
        // is re-sent by itself.
        if (player.isOnline) player.others.refreshFor(player)
    }

    // The receiver only gets their own player entity and tab entry
    override fun onPacketSend(event: PacketSendEvent) {
        val receiver = event.user.uuid ?: return
        if (!hasPlayer(receiver)) return
        // This is null if Bukkit has no online player for the uuid, and then every player spawn is
        // cancelled, including the receiver's own.
        val ownId = Bukkit.getPlayer(receiver)?.entityId
        if (event.packetType === PacketType.Play.Server.SPAWN_PLAYER) {
            val entityId = WrapperPlayServerSpawnPlayer(event).entityId
            if (ownId == null || entityId != ownId) event.isCancelled = true
        } else if (event.packetType === PacketType.Play.Server.SPAWN_ENTITY) {
            val wrapper = WrapperPlayServerSpawnEntity(event)
            // Only spawns typed as PLAYER are filtered, so mobs and other entities still reach the
            // receiver.
            if (wrapper.entityType == EntityTypes.PLAYER) {
                val entityId = wrapper.entityId
                if (ownId == null || entityId != ownId) event.isCancelled = true
            }
        } else if (event.packetType === PacketType.Play.Server.PLAYER_INFO_UPDATE) {
            val wrapper = WrapperPlayServerPlayerInfoUpdate(event)
            val entries = wrapper.entries
            // For example, if an update carries three profiles including the receiver, it is
            // rewritten to that one entry. If it carries none of the receiver's profiles, it is
            // cancelled. If all its entries are the receiver's, it is sent unchanged.
            val own = entries.filter { it.profileId == receiver }
            if (own.isEmpty()) {
                event.isCancelled = true
            } else if (own.size != wrapper.entries.size) {
                wrapper.entries = own
                // Changed entries only reach the client if the packet is re-encoded.
                event.markForReEncode(true)
            }
        }
    }

    override fun onAsyncPlayerChat(event: AsyncPlayerChatEvent) {
        if (event.isCancelled) return
        // The sender always keeps their own message, and non-targets still receive everything.
        event.recipients.removeIf { it != event.player && hasPlayer(it) }
    }
}
