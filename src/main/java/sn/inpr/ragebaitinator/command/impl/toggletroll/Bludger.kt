/*
 * Spawns a burning, gravity-free snowball that homes in on a target player and explodes when it
 * gets close or hits something. init places and launches the snowball, stores it as the target's
 * "bludger" field and starts a per-tick task that re-aims it; the task stops itself once that
 * field is gone. A close approach in the task and onProjectileHit both go through kaboom, which
 * explodes and then removes the player from the troll, and onRemovePlayer deletes the stored
 * snowball.
 */
package sn.inpr.ragebaitinator.command.impl.toggletroll

import org.bukkit.Material
import org.bukkit.command.CommandSender
import org.bukkit.entity.Player
import org.bukkit.entity.Projectile
import org.bukkit.entity.Snowball
import org.bukkit.event.entity.ProjectileHitEvent

import sn.inpr.ragebaitinator.command.def.Args
import sn.inpr.ragebaitinator.command.def.BaseToggleTroll
import sn.inpr.ragebaitinator.command.def.CommandInfo
import sn.inpr.ragebaitinator.command.def.CommandInfo.Attribute
import sn.inpr.ragebaitinator.command.def.CommandInfo.Category
import sn.inpr.ragebaitinator.command.def.Param
import sn.inpr.ragebaitinator.command.def.Parameter
import sn.inpr.ragebaitinator.command.def.RemoveReason
import sn.inpr.ragebaitinator.listeners.ProjectileHitSubscriber
import sn.inpr.ragebaitinator.type.RbPlayer
import sn.inpr.ragebaitinator.utility.LocationUtil

@CommandInfo(
    name = "bludger",
    description = "Sends a homing fireball after a player.",
    category = Category.HAZARDS,
    icon = Material.FIRE_CHARGE,
    attributes = [Attribute.LOGOUT, Attribute.DEATH]
)
class Bludger : BaseToggleTroll(), ProjectileHitSubscriber {
    private val fromShooter: Param<Boolean> = param(
        purpose = "From Shooter",
        description = "Should the Bludger come from the shooter?",
        default = true
    )

    override val syntax: List<Parameter<*>> = withTarget(fromShooter)

    override fun init(sender: CommandSender, target: RbPlayer, args: Args): String {
        val fromShooter = args.get(fromShooter)

        val bludgerLocation = when {
            // A player sender with From Shooter on gets the bludger 2 blocks ahead of their eyes
            // along their view; console senders, or From Shooter off, take the else branch, which
            // uses LocationUtil.locationRelativeYaw with 180 and 6.0 and lifts the point 2 blocks.
            sender is Player && fromShooter -> sender.eyeLocation.clone()
                .add(sender.eyeLocation.direction.multiply(2))

            else -> LocationUtil.locationRelativeYaw(target, 180, 6.0).add(0.0, 2.0, 0.0)
        }

        val world = bludgerLocation.world!!

        val bludger = world.spawn(bludgerLocation, Snowball::class.java)

        // The first push is the whole gap, not a unit vector: a target 6 blocks away gives a speed
        // of 6 until the timer sets the speed to 0.25.
        val velocity = target.location.clone().subtract(bludger.location).toVector()
        if (LocationUtil.isFinite(velocity)) bludger.velocity = velocity
        bludger.fireTicks = 1000000
        bludger.setGravity(false)

        setField(target, "bludger", bludger)

        // Runs every tick from the start. Normalizing gives NaN when the bludger sits exactly on
        // the aim point, and isFinite skips that update; within 0.3 blocks of the point one block
        // above the target's feet it explodes.
        setTaskTimer(target, {
            if (hasField(target, "bludger")) {
                val aimPoint = target.location.clone().add(0.0, 1.0, 0.0)
                val targetBludger = getField<Projectile>(target, "bludger")!!
                // clone so that aimPoint still points at the target for the distance check
                val targetVelocity =
                    aimPoint.clone().subtract(targetBludger.location).toVector().normalize()
                        .multiply(0.25)
                if (LocationUtil.isFinite(targetVelocity)) targetBludger.velocity = targetVelocity
                bludger.fireTicks = 1000000
                if (bludger.location.distance(aimPoint) <= 0.3) kaboom(target, bludger)
            } else {
                removeTasks(target)
            }
        }, 0, 1)
        return placeholdersOr(
            "init",
            "%prefix% %c1%%player% %c2%is now being chased by a flying fire ball thing",
            target
        ).toString()
    }

    override fun deinit(sender: CommandSender, target: RbPlayer): String {
        return placeholdersOr(
            "deinit",
            "%prefix% %c1%%player% %c2%is no longer being chased by a flying fire ball thing",
            target
        ).toString()
    }

    override fun onRemovePlayer(player: RbPlayer, reason: RemoveReason) {
        getField<Projectile>(player, "bludger")?.remove()
    }

    fun kaboom(target: RbPlayer, projectile: Projectile) {
        LocationUtil.createSafeExplosion(projectile.location, 4f)
        removePlayer(target)
    }

    /**
     * Only a hit by a snowball stored as some target's bludger counts; any other projectile
     * matches no entry and is ignored.
     */
    override fun onProjectileHit(event: ProjectileHitEvent) {
        fieldEntries<Projectile>("bludger")
            .firstOrNull { it.second == event.entity }
            ?.first
            ?.let {
                kaboom(
                    it,
                    event.entity
                )
            }
    }
}
