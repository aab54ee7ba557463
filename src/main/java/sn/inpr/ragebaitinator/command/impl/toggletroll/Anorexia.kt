/*
 * Stops targeted players from consuming items by listening for consume events. init and deinit
 * only return messages. Whether a player is affected is checked per event through hasPlayer from
 * the base troll class.
 */
package sn.inpr.ragebaitinator.command.impl.toggletroll

import org.bukkit.Material
import org.bukkit.command.CommandSender
import org.bukkit.entity.Player
import org.bukkit.event.player.PlayerItemConsumeEvent
import sn.inpr.ragebaitinator.command.def.Args
import sn.inpr.ragebaitinator.command.def.BaseToggleTroll
import sn.inpr.ragebaitinator.command.def.CommandInfo
import sn.inpr.ragebaitinator.listeners.PlayerItemConsumeSubscriber
import sn.inpr.ragebaitinator.type.RbPlayer

@CommandInfo(
    name = "anorexia",
    description = "Makes a player unable to eat (also makes gapples ineffective).",
    category = CommandInfo.Category.SURVIVAL,
    icon = Material.BREAD,
    attributes = [CommandInfo.Attribute.LOGOUT],
)
class Anorexia :
    BaseToggleTroll(),
    PlayerItemConsumeSubscriber {
    override fun init(
        sender: CommandSender,
        target: RbPlayer,
        args: Args,
    ) = placeholdersOr("init", "%prefix% %c1%%player% %c2%has now completely lost their appetite", target).toString()

    override fun deinit(
        sender: CommandSender,
        target: RbPlayer,
    ) = placeholdersOr("deinit", "%prefix% %c1%%player% %c2%can now eat again", target).toString()

    override fun onPlayerItemConsume(event: PlayerItemConsumeEvent) {
        val player: Player = event.player
        // The cancel condition is whether this player is a current target of the troll, so the
        // event is tied only to players the troll is applied to.
        event.cancelIf(hasPlayer(player))
    }
}
