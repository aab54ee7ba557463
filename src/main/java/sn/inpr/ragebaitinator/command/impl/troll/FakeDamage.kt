/*
 * Sends the target a packet-based damage effect with an amount of zero and reports back to the
 * sender.
 */
package sn.inpr.ragebaitinator.command.impl.troll

import org.bukkit.Material
import org.bukkit.command.CommandSender

import sn.inpr.ragebaitinator.command.def.Args
import sn.inpr.ragebaitinator.command.def.BaseTroll
import sn.inpr.ragebaitinator.command.def.CommandInfo
import sn.inpr.ragebaitinator.type.RbPlayer

@CommandInfo(
    name = "fakedamage",
    description = "Sends fake damage to a player.",
    category = CommandInfo.Category.ILLUSIONS,
    icon = Material.RED_DYE
)
class FakeDamage : BaseTroll() {
    override fun init(sender: CommandSender, target: RbPlayer, args: Args) =
        target.packetDamage(0.0, true).run {
            // The damage call's result is unused; run only orders it before building the
            // confirmation that init returns.
            placeholdersOr("init", "%prefix% %c2%Sent fake damage to %c1%%player%", target).toString()
        }
}
