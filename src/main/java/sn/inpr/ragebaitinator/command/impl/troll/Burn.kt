/*
 * Sets a target on fire for the optional Ticks value (default 100) and reports that count back in
 * the message.
 */
package sn.inpr.ragebaitinator.command.impl.troll

import org.bukkit.Material
import org.bukkit.command.CommandSender

import sn.inpr.ragebaitinator.command.def.Args
import sn.inpr.ragebaitinator.command.def.BaseTroll
import sn.inpr.ragebaitinator.command.def.CommandInfo
import sn.inpr.ragebaitinator.command.def.Param
import sn.inpr.ragebaitinator.type.RbPlayer

@CommandInfo(name = "burn", description = "Phew; it's starting to get hot in here.", category = CommandInfo.Category.HAZARDS, icon = Material.FLINT_AND_STEEL)
class Burn : BaseTroll() {
    private val ticks = Param(Int::class, "Ticks", "How long the player should be on fire", true, emptyList(), false, emptyList(), 100, 20..1200, null)

    override val syntax = withTarget(ticks)

    override fun init(sender: CommandSender, target: RbPlayer, args: Args): String {
        val ticks = args[this.ticks]

        // Assignment replaces any burn time the player already had rather than adding to it.
        target.fireTicks = ticks

        // The %ticks% placeholder is filled from the same value that was applied.
        return placeholdersOr("init", "%prefix% %c1%%player% %c2%has been set on fire for %c1%%ticks% %c2%tick(s)!", target)
            .put("ticks", ticks)
            .toString()
    }
}
