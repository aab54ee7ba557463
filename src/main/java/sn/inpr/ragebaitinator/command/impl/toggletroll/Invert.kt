/*
 * Inverts a target's flight controls by keeping their fly speed negative, and flips it back to
 * positive when they are removed.
 */
package sn.inpr.ragebaitinator.command.impl.toggletroll

import org.bukkit.Material
import org.bukkit.command.CommandSender
import sn.inpr.ragebaitinator.command.def.Args
import sn.inpr.ragebaitinator.command.def.BaseToggleTroll
import sn.inpr.ragebaitinator.command.def.CommandInfo
import sn.inpr.ragebaitinator.command.def.RemoveReason
import sn.inpr.ragebaitinator.type.RbPlayer

@CommandInfo(
    name = "invert",
    description = "Up is down, down is up... Makes sense...",
    category = CommandInfo.Category.MOVEMENT,
    icon = Material.COMPARATOR,
    attributes = [CommandInfo.Attribute.LOGOUT]
)
class Invert : BaseToggleTroll() {

    override fun init(sender: CommandSender, target: RbPlayer, args: Args): String {
        // Runs with no initial delay and a period of 1, so any reset of fly speed to a positive
        // value is negated again. For example, 0.1 becomes -0.1, while 0 stays 0.
        setTaskTimer(target, {
            if (target.flySpeed >= 0) {
                target.flySpeed *= -1
            }
        }, 0, 1)

        return placeholdersOr("init", "%prefix% %c1%%player%%c2%'s fly controls are now inverted", target).toString()
    }

    override fun deinit(sender: CommandSender, target: RbPlayer): String {
        return placeholdersOr("deinit", "%prefix% %c1%%player%%c2%'s fly controls are no longer inverted", target)
            .toString()
    }

    /**
     * deinit leaves fly speed alone, so the sign is restored here for every removal reason.
     */
    override fun onRemovePlayer(player: RbPlayer, reason: RemoveReason) {
        if (player.flySpeed < 0)
            player.flySpeed *= -1
    }
}
