/*
 * Spoils the aim of targeted players by randomizing their projectiles' velocity. Bow shots come in
 * through onEntityShootBow. Other launches come in through onProjectileLaunch, which looks up the
 * shooter first. Both routes apply the same drunkenVelocity change.
 */
package sn.inpr.ragebaitinator.command.impl.toggletroll

import org.bukkit.Material
import org.bukkit.command.CommandSender
import org.bukkit.entity.Entity
import org.bukkit.event.entity.EntityShootBowEvent
import org.bukkit.event.entity.ProjectileLaunchEvent
import org.bukkit.util.Vector

import sn.inpr.ragebaitinator.command.def.Args
import sn.inpr.ragebaitinator.command.def.BaseToggleTroll
import sn.inpr.ragebaitinator.command.def.CommandInfo
import sn.inpr.ragebaitinator.listeners.EntityShootBowSubscriber
import sn.inpr.ragebaitinator.listeners.ProjectileLaunchSubscriber
import sn.inpr.ragebaitinator.type.RbPlayer
import sn.inpr.ragebaitinator.type.shooterRb
import sn.inpr.ragebaitinator.utility.MathUtil

@CommandInfo(name = "erroneous", description = "That's some amazing accuracy you've got there!", category = CommandInfo.Category.COMBAT,
        icon = Material.BOW, attributes = [CommandInfo.Attribute.LOGOUT])
class Erroneous : BaseToggleTroll(), EntityShootBowSubscriber, ProjectileLaunchSubscriber {
    override fun init(sender: CommandSender, target: RbPlayer, args: Args): String {
        return placeholdersOr("init", "%prefix% %c1%%player% %c2%is now an absolutely terrible shot", target).toString()
    }

    override fun deinit(sender: CommandSender, target: RbPlayer): String {
        return placeholdersOr("deinit", "%prefix% %c1%%player% %c2%can now mysteriously hit their targets... fluke?", target).toString()
    }

    // Adds a random offset to the velocity and slows it down by a random factor
    fun drunkenVelocity(entity: Entity) {
        // The spread grows with the squared speed but never drops below 0.12. For example, a speed
        // of 3 gives 9 × 0.1 = 0.9, while a speed of 1 gives 0.1, which is raised to 0.12.
        val multiplier = (entity.velocity.lengthSquared() * 0.1).coerceAtLeast(0.12)
        // Math.random() is in [0, 1), so the divisor lies between 1.5 and 2.5. Each axis therefore
        // loses between 0.4 and about 0.67 times the multiplier, which pulls the offset mostly
        // negative. With a multiplier of 0.9, between 0.36 and 0.6 is subtracted.
        val x = MathUtil.random(0.0, multiplier) - multiplier / (1.5 + Math.random())
        val y = MathUtil.random(0.0, multiplier) - multiplier / (1.5 + Math.random())
        val z = MathUtil.random(0.0, multiplier) - multiplier / (1.5 + Math.random())
        // The offset is added first and then the whole vector is scaled by a random factor between
        // 0.3 and 0.9, so projectiles also fly slower.
        entity.velocity = entity.velocity.add(Vector(x, y, z)).multiply(MathUtil.random(0.3, 0.9))
    }

    override fun onEntityShootBow(event: EntityShootBowEvent) {
        if (hasPlayer(event.entity)) drunkenVelocity(event.projectile)
    }

    override fun onProjectileLaunch(event: ProjectileLaunchEvent) {
        // shooterRb is null when there is no resolvable player shooter, and such launches are
        // ignored.
        val shooter = event.entity.shooterRb ?: return
        if (hasPlayer(shooter)) drunkenVelocity(event.entity)
    }
}
