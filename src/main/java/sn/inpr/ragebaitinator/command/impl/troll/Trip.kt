/*
 * Scatters a target's storage items on the ground around them, either moving them out of the
 * inventory or leaving the originals when Clone is set. Each non-null stack is dropped one block
 * above the player and given a small outward push in a random direction. The method then returns a
 * chat message.
 */
package sn.inpr.ragebaitinator.command.impl.troll

import org.bukkit.Material
import org.bukkit.command.CommandSender
import org.bukkit.util.Vector

import sn.inpr.ragebaitinator.command.def.Args
import sn.inpr.ragebaitinator.command.def.BaseTroll
import sn.inpr.ragebaitinator.command.def.CommandInfo
import sn.inpr.ragebaitinator.type.RbPlayer
import sn.inpr.ragebaitinator.utility.MathUtil.random
import sn.inpr.ragebaitinator.utility.MathUtil.rcos
import sn.inpr.ragebaitinator.utility.MathUtil.rsin

@CommandInfo(
    name = "trip",
    description = "Makes a player drop everything in their inventory.",
    category = CommandInfo.Category.INVENTORY,
    icon = Material.DROPPER
)
class Trip : BaseTroll() {

    private val clone = param<Boolean>(
        "Clone",
        "Should the player's inventory be cloned instead of cleared?",
        false
    )

    override val syntax = withTarget(clone)

    override fun init(sender: CommandSender, target: RbPlayer, args: Args): String {
        val clone = args[clone]
        // Empty slots come through as null and are skipped.
        target.storageContents.filterNotNull().forEach {
            val item = target.world.dropItemNaturally(target.location.add(0.0, 1.0, 0.0), it)
            val yaw = random(0.0, 360.0)
            // Horizontal speed is 0.3 along the random heading, plus 0.2 upward.
            item.velocity = Vector(rcos(yaw) * 0.3, 0.2, rsin(yaw) * 0.3)
            // With Clone on, the dropped copies are extra and the inventory stays unchanged.
            if (!clone) target.removeFromInventory(it)
        }
        return placeholdersOr(
            "init",
            "%prefix% %c1%%player% %c2%has inexplicably dropped all their stuff",
            target
        ).toString()
    }

}
