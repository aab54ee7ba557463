/*
 * Holds a targeted player far below the world and returns them when the troll ends. init remembers
 * the current location and teleports the player to the same x/z at a very low y. While the troll
 * is active, ordinary moves that leave the void pull the player back there, and teleports and
 * damage are cancelled while the player is in the void. On removal, fall distance is cleared and
 * the player is teleported to the remembered location, which is taken out of the stored fields.
 */
package sn.inpr.ragebaitinator.command.impl.toggletroll

import org.bukkit.Location
import org.bukkit.Material
import org.bukkit.command.CommandSender
import org.bukkit.entity.Player
import org.bukkit.event.entity.EntityDamageEvent
import org.bukkit.event.player.PlayerMoveEvent
import org.bukkit.event.player.PlayerTeleportEvent
import sn.inpr.ragebaitinator.command.def.Args
import sn.inpr.ragebaitinator.command.def.BaseToggleTroll
import sn.inpr.ragebaitinator.command.def.CommandInfo
import sn.inpr.ragebaitinator.command.def.RemoveReason
import sn.inpr.ragebaitinator.listeners.EntityDamageSubscriber
import sn.inpr.ragebaitinator.listeners.PlayerMoveSubscriber
import sn.inpr.ragebaitinator.type.RbPlayer
import sn.inpr.ragebaitinator.type.rb

@CommandInfo(
    name = "void",
    description = "Banishes a player into the void.",
    category = CommandInfo.Category.MOVEMENT,
    icon = Material.END_PORTAL_FRAME,
    attributes = [CommandInfo.Attribute.DEATH, CommandInfo.Attribute.LOGOUT],
    incompatible = ["cage"]
)
class Void : BaseToggleTroll(), EntityDamageSubscriber, PlayerMoveSubscriber {
    /**
     * Clones first so only the copy's y changes while x, z, yaw and pitch are kept, e.g. (120.5,
     * 64, -30) becomes (120.5, -65536, -30).
     */
    fun RbPlayer.voidLocation(): Location {
        return location.clone().apply { y = -65536.0 }
    }

    override fun init(sender: CommandSender, target: RbPlayer, args: Args): String {
        setField(target, "location", target.location)

        target.teleport(target.voidLocation())

        return placeholdersOr("init", "%prefix% %c1%%player% %c2%has been banished into the void", target).toString()
    }

    override fun deinit(sender: CommandSender, target: RbPlayer): String = placeholdersOr("deinit", "%prefix% %c1%%player% %c2%has been returned from the void", target).toString()

    override fun onRemovePlayer(player: RbPlayer, reason: RemoveReason) {
        // Cleared before the teleport so the fall built up in the void is not carried to the
        // return location.
        player.fallDistance = 0f
        takeField<Location>(player, "location")?.let { player.teleport(it) }
    }

    override fun onEntityDamage(event: EntityDamageEvent) {
        val player = event.entity as? Player ?: return
        event.cancelIf(hasPlayer(player) && player.rb.isInVoid(-2.0))
    }

    override fun onPlayerMove(event: PlayerMoveEvent) {
        if (event !is PlayerTeleportEvent) {
            if (hasPlayer(event.player) && !event.player.rb.isInVoid(-2.0)) {
                event.player.teleport(event.player.rb.voidLocation())
            }
            return
        }

        val player = event.player
        event.cancelIf(hasPlayer(player) && player.rb.isInVoid(-2.0))
    }
}
