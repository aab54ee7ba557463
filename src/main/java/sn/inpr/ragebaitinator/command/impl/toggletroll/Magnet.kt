/*
 * Every tick, hostile mobs and primed TNT around the target get extra velocity aimed at the
 * target. The pull is stronger the closer they are, and it builds on whatever velocity they
 * already have. Closing the toggle only produces a message.
 */
package sn.inpr.ragebaitinator.command.impl.toggletroll

import org.bukkit.Material
import org.bukkit.command.CommandSender
import org.bukkit.entity.Enemy
import org.bukkit.entity.TNTPrimed
import sn.inpr.ragebaitinator.command.def.Args
import sn.inpr.ragebaitinator.command.def.BaseToggleTroll
import sn.inpr.ragebaitinator.command.def.CommandInfo
import sn.inpr.ragebaitinator.type.RbPlayer

@CommandInfo(
    name = "magnet",
    description = "Attracts hostile mobs & TNT to a player.",
    category = CommandInfo.Category.HAZARDS,
    icon = Material.LODESTONE,
    attributes = [ CommandInfo.Attribute.LOGOUT ]
)
class Magnet : BaseToggleTroll() {
    override fun init(sender: CommandSender, target: RbPlayer, args: Args): String {
        // Each tick, pull nearby hostile mobs and primed TNT towards the target, harder the closer they are.
        setTaskTimer(target, {
            // The search radius of 30 is the same figure used in the pull formula and the range
            // check below.
            target.nearbyEntities(30.0)
                .filter { it is Enemy || it is TNTPrimed }
                .forEach { entity ->
                    val distance = target.location.distance(entity.location)
                    // The pull is (30 - distance) * 0.02 along the unit vector to the target,
                    // added to the current velocity. At 10 blocks that adds 0.4 per tick, and at
                    // 25 blocks it adds 0.1.
                    val velocity = target.location.toVector()
                        .subtract(entity.location.toVector())
                        .normalize()
                        .multiply((30 - distance) * 0.02)
                        .add(entity.velocity)
                    // Past 30 blocks the factor would turn negative and push entities away.
                    // Entities closer than 2 blocks keep their own velocity.
                    if (distance in 2.0 .. 30.0) {
                        entity.velocity = velocity
                    }
                }
        }, 0L, 1L)

        return placeholdersOr("init", "%prefix% %c2%Unpleasant entities are now being attracted to %c1%%player%", target)
            .toString()
    }

    /**
     * This only builds the message; nothing in this method stops the timer set in init.
     */
    override fun deinit(sender: CommandSender, target: RbPlayer): String {
        return placeholdersOr("deinit", "%prefix% %c2%Unpleasant entities are no longer attracted to %c1%%player%", target)
            .toString()
    }
}
