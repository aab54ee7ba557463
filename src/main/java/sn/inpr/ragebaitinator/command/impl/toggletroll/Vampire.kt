/*
 * Sets a targeted player on fire whenever the sky light at their block is 12 or more. vampireTick
 * does the check and is called from two paths: a timer that init starts every 10 ticks, and every
 * move event. Either path keeps the burn going, whether the player stands still or moves.
 */
package sn.inpr.ragebaitinator.command.impl.toggletroll

import org.bukkit.Material
import org.bukkit.command.CommandSender
import org.bukkit.entity.Player
import org.bukkit.event.player.PlayerMoveEvent

import sn.inpr.ragebaitinator.command.def.Args
import sn.inpr.ragebaitinator.command.def.BaseToggleTroll
import sn.inpr.ragebaitinator.command.def.CommandInfo
import sn.inpr.ragebaitinator.listeners.PlayerMoveSubscriber
import sn.inpr.ragebaitinator.type.RbPlayer
import sn.inpr.ragebaitinator.type.rb
import sn.inpr.ragebaitinator.utility.LocationUtil

@CommandInfo(
        name = "vampire",
        description = "Makes a player burn under direct sunlight.",
        category = CommandInfo.Category.SURVIVAL,
        icon = Material.DAYLIGHT_DETECTOR,
        attributes = [CommandInfo.Attribute.LOGOUT]
)
class Vampire : BaseToggleTroll(), PlayerMoveSubscriber {
    /**
     * Move events from every player reach this method, so it returns at once for anyone not under
     * this troll.
     */
    fun vampireTick(player: RbPlayer) {
        if (!hasPlayer(player)) return

        val block = player.location.block
        if (LocationUtil.getInternalSkyLight(block) >= 12) {
            // coerceAtLeast only raises fire ticks to 100 and keeps any longer burn. Because the
            // timer refreshes this every 10 ticks, the flame does not lapse while the player stays
            // in the light.
            player.fireTicks = player.fireTicks.coerceAtLeast(100)
        }
    }

    override fun init(sender: CommandSender, target: RbPlayer, args: Args): String {
        setTaskTimer(target, { vampireTick(target) }, 0, 10)

        return placeholdersOr("init",
                "%prefix% %c1%%player% %c2%will now combust under sunlight",
                target
        ).toString()
    }

    override fun deinit(sender: CommandSender, target: RbPlayer): String {
        return placeholdersOr("deinit",
                "%prefix% %c1%%player% %c2%will no longer combust under sunlight",
                target
        ).toString()
    }

    override fun onPlayerMove(event: PlayerMoveEvent) {
        val player: Player = event.player

        vampireTick(player.rb)
    }
}
