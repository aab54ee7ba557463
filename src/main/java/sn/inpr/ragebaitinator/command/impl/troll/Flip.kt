/*
 * Turns a player around by teleporting them to their own position with the yaw increased by 180
 * degrees.
 */
package sn.inpr.ragebaitinator.command.impl.troll

import org.bukkit.Material
import org.bukkit.command.CommandSender

import sn.inpr.ragebaitinator.command.def.Args
import sn.inpr.ragebaitinator.command.def.BaseTroll
import sn.inpr.ragebaitinator.command.def.CommandInfo
import sn.inpr.ragebaitinator.type.RbPlayer

@CommandInfo(
    name = "flip",
    description = "Rotates a player 180 degrees.",
    category = CommandInfo.Category.MOVEMENT,
    icon = Material.ITEM_FRAME
)
class Flip : BaseTroll() {
    /**
     * Cloning leaves the player's own location object untouched; for example, yaw 30 becomes 210,
     * and teleportRetainVelocity is used so the turn keeps their motion.
     */
    override fun init(sender: CommandSender, target: RbPlayer, args: Args) =
        target.location.clone().apply { this@apply.yaw += 180f }.let { location ->
            target.teleportRetainVelocity(location)
            placeholdersOr("init", "%prefix% %c1%%player% %c2%has been flipped", target).toString()
        }
}
