/*
 * Makes totems of undying fail for chosen players by cancelling their resurrect events. init and
 * deinit only build the notices shown when the troll is switched on or off. The effect comes from
 * the resurrect listener, which checks each event against the players this troll currently holds.
 */
package sn.inpr.ragebaitinator.command.impl.toggletroll

import org.bukkit.Material
import org.bukkit.command.CommandSender
import org.bukkit.event.entity.EntityResurrectEvent

import sn.inpr.ragebaitinator.command.def.Args
import sn.inpr.ragebaitinator.command.def.BaseToggleTroll
import sn.inpr.ragebaitinator.command.def.CommandInfo
import sn.inpr.ragebaitinator.listeners.EntityResurrectSubscriber
import sn.inpr.ragebaitinator.type.RbPlayer

@CommandInfo(
    name = "nototem",
    description = "Makes a player's totem(s) of undying not work.",
    category = CommandInfo.Category.INVENTORY,
    icon = Material.TOTEM_OF_UNDYING,
    attributes = [CommandInfo.Attribute.LOGOUT]
)
class NoTotem : BaseToggleTroll(), EntityResurrectSubscriber {

    override fun init(sender: CommandSender, target: RbPlayer, args: Args) =
        placeholdersOr("init", "%prefix% %c1%%player%%c2%'s totems are now chinese counterfeits", target).toString()

    override fun deinit(sender: CommandSender, target: RbPlayer) =
        placeholdersOr("deinit", "%prefix% %c1%%player%%c2%'s totems will now work as advertised", target).toString()

    /**
     * The event is cancelled only when hasPlayer matches the resurrecting entity, so every other
     * entity resurrects as normal.
     */
    override fun onEntityResurrect(event: EntityResurrectEvent) =
        event.cancelIf(hasPlayer(event.entity))
}
