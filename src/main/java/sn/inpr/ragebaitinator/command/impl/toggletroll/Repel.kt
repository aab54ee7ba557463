/*
 * Toggles a per-tick aura around the target that shoves nearby players and animals outward. init
 * starts a timer that runs every tick, scans entities near the target, builds an outward push that
 * weakens with distance, adds it to the entity's current velocity, clamps each axis and applies it
 * only inside 6 blocks. Players are moved through their RbPlayer wrapper and animals directly.
 * deinit only builds the closing message.
 */
package sn.inpr.ragebaitinator.command.impl.toggletroll

import org.bukkit.Material
import org.bukkit.command.CommandSender
import org.bukkit.entity.Animals
import org.bukkit.entity.Player

import sn.inpr.ragebaitinator.command.def.Args
import sn.inpr.ragebaitinator.command.def.BaseToggleTroll
import sn.inpr.ragebaitinator.command.def.CommandInfo
import sn.inpr.ragebaitinator.type.RbPlayer
import sn.inpr.ragebaitinator.type.rb
import sn.inpr.ragebaitinator.utility.LocationUtil

@CommandInfo(
    name = "repel",
    description = "Why does everybody hate me? Is it because I'm ugly?",
    category = CommandInfo.Category.HAZARDS,
    icon = Material.POISONOUS_POTATO,
    attributes = [CommandInfo.Attribute.LOGOUT],
)
class Repel : BaseToggleTroll() {

    override fun init(sender: CommandSender, target: RbPlayer, args: Args): String {
        setTaskTimer(target, {
            // The scan uses a range of 10.0, but only entities closer than 6 blocks are actually
            // pushed below; other entity types are skipped by the when.
            for (e in target.nearbyEntities(10.0)) {
                when (e) {
                    is Player, is Animals -> {
                        val distance = target.location.distance(e.location)
                        // The closer the entity, the stronger the push
                        val newVelocity = e.location.toVector()
                            .subtract(target.location.toVector())
                            .normalize()
                            .multiply(if (distance > 0) 1.2 - distance * 0.2 else 1.0)
                            .add(e.velocity)

                        // Cap each velocity component between -5 and 5
                        newVelocity.x = newVelocity.x.coerceIn(-5.0, 5.0)
                        // Clamping keeps repeated pushes from building up an unbounded speed,
                        // since each tick adds to the velocity from the tick before.
                        newVelocity.y = newVelocity.y.coerceIn(-5.0, 5.0)
                        newVelocity.z = newVelocity.z.coerceIn(-5.0, 5.0)

                        // At distance 0 the offset is a zero vector, so normalize() divides by a
                        // zero length; this finite check keeps such components from being applied.
                        if (distance < 6.0 && LocationUtil.isFinite(newVelocity)) {
                            if (e is Player) {
                                // Players are moved through the RbPlayer wrapper's velocity
                                // property instead of the Bukkit entity.
                                e.rb.velocity = newVelocity
                            } else {
                                e.velocity = newVelocity
                            }
                        }
                    }
                }
            }
        }, 0L, 1L)
        return placeholdersOr(
            "init",
            "%prefix% %c2%Creatures & players are now being repelled away from %c1%%player%",
            target,
        ).toString()
    }

    override fun deinit(sender: CommandSender, target: RbPlayer): String =
        placeholdersOr(
            "deinit",
            "%prefix% %c2%Creatures & players are no longer repelled away from %c1%%player%",
            target,
        ).toString()
}
