/*
 * Forces a gliding target straight down on every tick and ends the troll by itself once they stop
 * gliding.
 */
package sn.inpr.ragebaitinator.command.impl.toggletroll

import org.bukkit.Material
import org.bukkit.command.CommandSender
import org.bukkit.util.Vector

import sn.inpr.ragebaitinator.command.def.Args
import sn.inpr.ragebaitinator.command.def.BaseToggleTroll
import sn.inpr.ragebaitinator.command.def.CommandInfo
import sn.inpr.ragebaitinator.command.def.Conditions
import sn.inpr.ragebaitinator.command.def.RemoveReason
import sn.inpr.ragebaitinator.type.RbPlayer

@CommandInfo(name = "divebomb", description = "Mayday, mayday!", category = CommandInfo.Category.MOVEMENT, icon = Material.PHANTOM_MEMBRANE,
        attributes = [CommandInfo.Attribute.LOGOUT])
class DiveBomb : BaseToggleTroll() {
    override fun getConditions(target: RbPlayer): Conditions? {
        // The third argument is true when the target is not gliding, which is the case this
        // condition reports.
        return Conditions().put("This player must be gliding.", "gliding", !target.isGliding)
    }

    override fun init(sender: CommandSender, target: RbPlayer, args: Args): String {
        // The timer runs with no delay and a period of one tick. Setting the velocity to (0, -5,
        // 0) replaces any horizontal motion. Once gliding stops, removePlayer with DONE ends the
        // troll from inside its own task.
        setTaskTimer(target, {
            if (target.isGliding) target.velocity = Vector(0.0, -5.0, 0.0)
            else removePlayer(target, RemoveReason.DONE)
        }, 0L, 1L)
        return placeholdersOr("init", "%prefix% %c1%%player% %c2%is now dive-bombing", target).toString()
    }

    override fun deinit(sender: CommandSender, target: RbPlayer): String {
        return placeholdersOr("deinit", "%prefix% %c1%%player%%c2%'s flight path has been stabilized", target).toString()
    }
}
