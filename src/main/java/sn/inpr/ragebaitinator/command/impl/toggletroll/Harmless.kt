/*
 * Sets to zero the damage dealt by players who have this troll on, and is declared incompatible
 * with "thorns". init and deinit only build their messages, so the whole effect lives in the event
 * handler.
 */
package sn.inpr.ragebaitinator.command.impl.toggletroll

import org.bukkit.Material
import org.bukkit.command.CommandSender
import org.bukkit.event.entity.EntityDamageByEntityEvent

import sn.inpr.ragebaitinator.command.def.Args
import sn.inpr.ragebaitinator.command.def.BaseToggleTroll
import sn.inpr.ragebaitinator.command.def.CommandInfo
import sn.inpr.ragebaitinator.listeners.EntityDamageByEntitySubscriber
import sn.inpr.ragebaitinator.type.RbPlayer

@CommandInfo(
    name = "harmless",
    description = "They punch like a girl!!",
    category = CommandInfo.Category.COMBAT,
    icon = Material.WOODEN_SWORD,
    attributes = [CommandInfo.Attribute.LOGOUT],
    incompatible = ["thorns"],
)
class Harmless : BaseToggleTroll(), EntityDamageByEntitySubscriber {
    override fun init(
        sender: CommandSender,
        target: RbPlayer,
        args: Args,
    ): String =
        placeholdersOr(
                "init",
                "%prefix% %c1%%player% %c2%is now totally harmless :)",
                target,
            ).toString()

    override fun deinit(
        sender: CommandSender,
        target: RbPlayer,
    ): String =
        placeholdersOr(
                "deinit",
                "%prefix% %c1%%player% %c2%is no longer harmless",
                target,
            ).toString()

    override fun onEntityDamageByEntity(event: EntityDamageByEntityEvent) {
        // The damager entity itself is checked, with no shooter lookup as in GlassCannon, and the
        // damage is zeroed whether or not the event is already cancelled.
        if (hasPlayer(event.damager)) event.damage = 0.0
    }
}
