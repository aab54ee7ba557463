/*
 * Kills a player with this troll on who stays where the block light level is 2 or lower for 60
 * ticks. Each move event marks the player when dark and unmarks them when lit. Marking sets the
 * "inDark" flag and schedules the check, and unmarking clears both, so stepping into light cancels
 * the countdown.
 */
package sn.inpr.ragebaitinator.command.impl.toggletroll

import org.bukkit.Material
import org.bukkit.command.CommandSender
import org.bukkit.event.player.PlayerMoveEvent

import sn.inpr.ragebaitinator.command.def.Args
import sn.inpr.ragebaitinator.command.def.BaseToggleTroll
import sn.inpr.ragebaitinator.command.def.CommandInfo
import sn.inpr.ragebaitinator.listeners.PlayerMoveSubscriber
import sn.inpr.ragebaitinator.type.RbPlayer
import sn.inpr.ragebaitinator.type.rb

@CommandInfo(
    name = "grue",
    description = "What are you talking about? The dark can't hurt you!",
    category = CommandInfo.Category.HAZARDS,
    icon = Material.COAL,
    attributes = [CommandInfo.Attribute.LOGOUT, CommandInfo.Attribute.DEATH],
)
class Grue : BaseToggleTroll(), PlayerMoveSubscriber {
    fun mark(player: RbPlayer) {
        // The flag makes later dark moves return here, so the 60-tick countdown runs from the
        // first dark move instead of restarting with every step.
        if (hasFlag(player, "inDark")) return
        addFlag(player, "inDark")
        // Kills the player if they are still in the dark 60 ticks later
        setTask(player, {
            // Light is tested again when the task runs, so a player who is in light by then is
            // spared.
            if (player.location.block.lightLevel <= 2) player.health = 0.0
        }, 60)
    }

    fun unmark(player: RbPlayer) {
        removeFlag(player, "inDark")
        removeTask(player)
    }

    override fun init(
        sender: CommandSender,
        target: RbPlayer,
        args: Args,
    ): String {
        // Marks at once if the target is already in the dark, since otherwise nothing starts until
        // they move.
        if (target.location.block.lightLevel <= 2) mark(target)
        return placeholdersOr(
                "init",
                "%prefix% %c1%%player% %c2%is now being stalked by a grue",
                target,
            ).toString()
    }

    override fun deinit(
        sender: CommandSender,
        target: RbPlayer,
    ): String =
        placeholdersOr(
                "deinit",
                "%prefix% %c2%The grue has left %c1%%player%",
                target,
            ).toString()

    override fun onPlayerMove(event: PlayerMoveEvent) {
        if (!hasPlayer(event.player)) return
        if (event.player.location.block.lightLevel <= 2) {
            mark(event.player.rb)
        } else {
            unmark(event.player.rb)
        }
    }
}
