package sn.inpr.ragebaitinator.command.impl.toggletroll

import org.bukkit.Material
import org.bukkit.command.CommandSender
import org.bukkit.event.entity.EntityRegainHealthEvent
import sn.inpr.ragebaitinator.command.def.Args
import sn.inpr.ragebaitinator.command.def.BaseToggleTroll
import sn.inpr.ragebaitinator.command.def.CommandInfo
import sn.inpr.ragebaitinator.listeners.EntityRegainHealthSubscriber
import sn.inpr.ragebaitinator.type.RbPlayer

@CommandInfo(
    name = "noheal",
    description = "It's like always being low on hunger!",
    category = CommandInfo.Category.SURVIVAL,
    icon = Material.GLISTERING_MELON_SLICE,
    attributes = [CommandInfo.Attribute.LOGOUT]
)
class NoHeal : BaseToggleTroll(), EntityRegainHealthSubscriber
{
    override fun init(sender: CommandSender, target: RbPlayer, args: Args): String
    {
        return placeholdersOr("init",
            "%prefix% %c1%%player% %c2%can no longer regenerate health", target
        ).toString()
    }

    override fun deinit(sender: CommandSender, target: RbPlayer): String
    {
        return placeholdersOr("deinit",
            "%prefix% %c1%%player% %c2%can now regenerate health again", target
        ).toString()
    }

    override fun onEntityRegainHealth(event: EntityRegainHealthEvent)
    {
        // The regain event also fires for mobs, so the hasPlayer check keeps the cancel limited to
        // targets of this troll.
        event.cancelIf(hasPlayer(event.entity))
    }
}
