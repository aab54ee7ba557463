/*
 * Makes every nearby creature target the player, so hostile mobs in range head for them.
 */
package sn.inpr.ragebaitinator.command.impl.troll

import org.bukkit.Material
import org.bukkit.command.CommandSender
import org.bukkit.entity.Creature
import org.bukkit.entity.LivingEntity
import sn.inpr.ragebaitinator.command.def.Args
import sn.inpr.ragebaitinator.command.def.BaseTroll
import sn.inpr.ragebaitinator.command.def.CommandInfo
import sn.inpr.ragebaitinator.type.RbPlayer

@CommandInfo(
    name = "lure",
    description = "Lures every creature within a 100 block radius to a player.",
    category = CommandInfo.Category.HAZARDS,
    icon = Material.CARROT_ON_A_STICK
)
class Lure : BaseTroll() {
    override fun init(sender: CommandSender, target: RbPlayer, args: Args): String {
        // Only Creature instances have a settable target. Players, items and other entities within
        // the 100.0 radius are skipped.
        target.nearbyEntities(100.0)
            .filterIsInstance<Creature>()
            .forEach { it.target = target.bukkit as LivingEntity }

        return placeholdersOr("init", "%prefix% %c1%%player% %c2%is now universally hated", target).toString()
    }
}
