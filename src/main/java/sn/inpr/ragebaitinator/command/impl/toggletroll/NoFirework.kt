package sn.inpr.ragebaitinator.command.impl.toggletroll

import org.bukkit.Material
import org.bukkit.command.CommandSender
import org.bukkit.event.player.PlayerInteractEvent
import sn.inpr.ragebaitinator.command.def.Args
import sn.inpr.ragebaitinator.command.def.BaseToggleTroll
import sn.inpr.ragebaitinator.command.def.CommandInfo
import sn.inpr.ragebaitinator.listeners.PlayerInteractSubscriber
import sn.inpr.ragebaitinator.type.RbPlayer
import sn.inpr.ragebaitinator.utility.PlayerUtil

@CommandInfo(
    name = "nofirework",
    description = "Makes a player unable to firework boost while gliding.",
    category = CommandInfo.Category.MOVEMENT,
    icon = Material.GUNPOWDER,
    attributes = [CommandInfo.Attribute.LOGOUT]
)
class NoFirework : BaseToggleTroll(), PlayerInteractSubscriber
{
    override fun init(sender: CommandSender, target: RbPlayer, args: Args): String
    {
        return placeholdersOr("init",
            "%prefix% %c1%%player% %c2%can no longer firework boost", target
        ).toString()
    }

    override fun deinit(sender: CommandSender, target: RbPlayer): String
    {
        return placeholdersOr("deinit",
            "%prefix% %c1%%player% %c2%can now firework boost again", target
        ).toString()
    }

    override fun onPlayerInteract(event: PlayerInteractEvent)
    {
        // hasPlayer is checked first, so the isFireworkBoost test runs only for tracked players.
        // with(PlayerUtil) brings that extension into scope for the event.
        event.cancelIf(hasPlayer(event.player) && with(PlayerUtil) { event.isFireworkBoost() })
    }
}
