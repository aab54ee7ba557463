/*
 * Makes each targeted player see every other player with the target's own skin. On init and on
 * removal, the visible others are refreshed for the target, so their tab-list entries are sent
 * again. onPacketSend catches each tab-list add bound for a target and copies the target's texture
 * properties onto every other profile in it. Because removal refreshes again once the player is no
 * longer tracked, the real skins come back.
 */
package sn.inpr.ragebaitinator.command.impl.toggletroll

import com.github.retrooper.packetevents.event.PacketSendEvent
import com.github.retrooper.packetevents.protocol.packettype.PacketType
import com.github.retrooper.packetevents.wrapper.play.server.WrapperPlayServerPlayerInfoUpdate

import org.bukkit.Material
import org.bukkit.command.CommandSender

import sn.inpr.ragebaitinator.command.def.Args
import sn.inpr.ragebaitinator.command.def.BaseToggleTroll
import sn.inpr.ragebaitinator.command.def.CommandInfo
import sn.inpr.ragebaitinator.command.def.RemoveReason
import sn.inpr.ragebaitinator.listeners.PacketEventSendSubscriber
import sn.inpr.ragebaitinator.type.RbPlayer
import sn.inpr.ragebaitinator.type.refreshFor

@CommandInfo(name = "doppelgangers", description = "WHY does everyone look like me?", category = CommandInfo.Category.ILLUSIONS,
        icon = Material.ARMOR_STAND, attributes = [CommandInfo.Attribute.LOGOUT])
class Doppelgangers : BaseToggleTroll(), PacketEventSendSubscriber {
    override fun init(sender: CommandSender, target: RbPlayer, args: Args): String {
        // Only players the target can currently see are refreshed, so players hidden in other ways
        // stay hidden.
        target.others.filter { target.canSee(it) }.refreshFor(target)
        return placeholdersOr("init", "%prefix% %c1%%player% %c2%now sees everyone else as themselves", target).toString()
    }

    override fun deinit(sender: CommandSender, target: RbPlayer): String {
        return placeholdersOr("deinit", "%prefix% %c1%%player% %c2%can tell everyone apart again", target).toString()
    }

    override fun onRemovePlayer(player: RbPlayer, reason: RemoveReason) {
        // A player who logged out has no client to refresh.
        if (player.isOnline && reason !== RemoveReason.LOGOUT) {
            player.others.filter { player.canSee(it) }.refreshFor(player)
        }
    }

    // Every other player added to the receiver's tab list gets the receiver's own skin
    override fun onPacketSend(event: PacketSendEvent) {
        // The cheap checks come first, so most packets leave before any uuid lookup or wrapper
        // parsing.
        if (players.isEmpty() || event.packetType !== PacketType.Play.Server.PLAYER_INFO_UPDATE) return
        val receiver = event.user.uuid ?: return
        if (!hasPlayer(receiver)) return
        val wrapper = WrapperPlayServerPlayerInfoUpdate(event)
        // Only ADD_PLAYER updates carry full profiles with skins, so latency, gamemode and other
        // updates pass untouched.
        if (!wrapper.actions.contains(WrapperPlayServerPlayerInfoUpdate.Action.ADD_PLAYER)) return
        // This is the receiver's own skin, taken from their connection's profile.
        val skin = event.user.profile.textureProperties
        for (entry in wrapper.entries) {
            // The receiver's own entry keeps its real skin.
            if (entry.gameProfile.uuid != receiver) {
                // Each entry gets its own copy of the list, so no two profiles share a mutable
                // list.
                entry.gameProfile.textureProperties = ArrayList(skin)
            }
        }
    }
}
