/*
 * Runs a toggleable troll that spawns a cloud-particle twister ten blocks from the target and
 * drives it on every server tick. init builds a Twister that holds the target, a mutable location
 * and the chosen strength, and stores it as the target's "twister" field. It then schedules a task
 * that reads that field back and calls tick. Each tick turns the spiral, steps toward the target,
 * draws the funnel and, when the target is within reach, overrides their velocity.
 */
package sn.inpr.ragebaitinator.command.impl.toggletroll

import kotlin.math.pow

import org.bukkit.Location
import org.bukkit.Material
import org.bukkit.Particle
import org.bukkit.command.CommandSender
import org.bukkit.util.Vector

import sn.inpr.ragebaitinator.command.def.Args
import sn.inpr.ragebaitinator.command.def.BaseToggleTroll
import sn.inpr.ragebaitinator.command.def.CommandInfo
import sn.inpr.ragebaitinator.command.def.Param
import sn.inpr.ragebaitinator.type.RbPlayer
import sn.inpr.ragebaitinator.utility.LocationUtil
import sn.inpr.ragebaitinator.utility.MathUtil

@CommandInfo(
        name = "tornado",
        description = "Sends a tornado after a player.",
        category = CommandInfo.Category.HAZARDS,
        icon = Material.WIND_CHARGE,
        attributes = [CommandInfo.Attribute.LOGOUT]
)
class Tornado : BaseToggleTroll() {
    /**
     * Strength sets every size in Twister: pickup height, reach, spin step, funnel height and pull
     * force.
     */
    private val strength: Param<Int> = param<Int>("Strength",
            "The strength of the tornado (min 1, max 10)",
            range = 1..10, default = 3
    )

    override val syntax = withTarget(strength)

    private class Twister(val chase: RbPlayer, var location: Location, val strength: Int) {
        var axis: Int = 0

        // The pull centre sits strength×2 blocks above the base. Each read returns a fresh clone,
        // so callers cannot shift the base location.
        val pickupPoint: Location
            get() = this.location.clone().add(0.0, strength.toDouble() * 2, 0.0)

        fun intersects(otherLocation: Location): Boolean {
            // The check uses squared distance, which avoids a square root. For strength 3 the
            // limit is (4.5² + 5³)/2 = 72.625, a reach of about 8.5 blocks.
            return otherLocation.distanceSquared(this.pickupPoint) <=
                    ((strength * 1.5).pow(2) + (strength + 2.0).pow(3)) / 2
        }

        fun rotate() {
            // The step shrinks as strength grows: strength 3 gives 20 − 2 = 18 per tick, and
            // strength 10 gives 20 − 8 = 12. mod keeps axis in 0..359.
            this.axis = (this.axis + 20 - (this.strength / 1.2).toInt()).mod(360)
        }

        fun move() {
            // If the target is in another world, the twister is placed again 10 blocks away at a
            // random angle and 2 blocks up.
            if (chase.world != this.location.world) {
                val direction = MathUtil.random(0.0, 360.0)
                this.location = chase.location.clone().add(MathUtil.rcos(direction) * 10, 2.0, MathUtil.rsin(direction) * 10)
                return
            }

            // Setting direction turns the location's yaw and pitch toward the target, so the next
            // line moves it 0.4 blocks per tick straight at them.
            this.location.direction = chase.location.toVector().subtract(this.location.toVector()).normalize()
            this.location = this.location.add(this.location.direction.multiply(0.4))

            // The base snaps to one block above the ground below it, so the funnel follows
            // terrain. If no block is found, the height from the step is kept.
            val highestBlock: Location? = LocationUtil.getHighestBlockBelow(location)
            if (highestBlock != null) {
                this.location.y = highestBlock.y + 1.0
            }
        }

        fun spawnParticles() {
            // The inclusive range gives 3×strength+1 layers, each one block higher. Layer i sits
            // on a radius of 0.5×(i + strength/2), so for strength 3 the funnel widens from 0.75
            // to 5.25.
            for (i in 0..this.strength * 3) {
                // Each layer's angle lags 80 behind the one below it. The second particle uses
                // that angle divided by 1.5, which draws two interleaved spirals that turn as axis
                // advances.
                val deg = this.axis - i * 80
                val range: Double = 0.5 * (i + this.strength / 2.0)
                val particleOneOffset = Vector(range * MathUtil.rcos(deg), i.toDouble(), range * MathUtil.rsin(deg))
                val particleTwoOffset = Vector(range * MathUtil.rcos(deg / 1.5), i.toDouble(), range * MathUtil.rsin(deg / 1.5))

                val particleOne = this.location.clone().add(particleOneOffset)
                val particleTwo = this.location.clone().add(particleTwoOffset)

                chase.world.spawnParticle(Particle.CLOUD, particleOne, 1, 0.0, 0.0, 0.0, 0.0)
                chase.world.spawnParticle(Particle.CLOUD, particleTwo, 1, 0.0, 0.0, 0.0, 0.0)
            }
        }

        fun pickup() {
            if (this.intersects(chase.location)) {
                val distance: Double = this.pickupPoint.distance(chase.location)
                // The aim point lies 1.5×strength from pickupPoint at the current axis angle, so
                // the target is swung around the funnel. The force is strength²/(2·distance)×0.5;
                // strength 3 at distance 4 gives 0.5625. The target's own velocity is then added.
                var velocity: Vector = this.pickupPoint.toVector()
                        .add(Vector(
                                MathUtil.rcos(this.axis) * (this.strength * 1.5),
                                0.0,
                                MathUtil.rsin(this.axis) * (this.strength * 1.5)))
                        .subtract(chase.location.toVector()).normalize()
                        .multiply(this.strength * this.strength / (distance * 2)).multiply(0.5)
                        .add(chase.velocity)
                // Each component is clamped to ±5. Near the centre the force grows as distance
                // shrinks, so this keeps the launch bounded.
                velocity.x = velocity.x.coerceIn(-5.0, 5.0)
                velocity.y = velocity.y.coerceIn(-5.0, 5.0)
                velocity.z = velocity.z.coerceIn(-5.0, 5.0)
                chase.velocity = velocity
            }
        }

        fun tick() {
            // Order matters here, because pickup reads the axis and location that rotate and move
            // just updated.
            this.rotate()
            this.move()
            this.spawnParticles()
            this.pickup()
        }
    }

    override fun init(sender: CommandSender, target: RbPlayer, args: Args): String {
        val strength: Int = args[this.strength]
        val direction: Double = MathUtil.random(0.0, 360.0)
        // The spawn point is on a ring of radius 10 at the target's own height. move corrects the
        // height on the first tick.
        val spawnPoint: Location = target.location.clone().add(MathUtil.rcos(direction) * 10, 0.0, MathUtil.rsin(direction) * 10)

        setField(target, "twister", Twister(target, spawnPoint, strength))

        // With delay 0 and period 1, the task runs every tick. It does nothing once the twister
        // field is gone.
        setTaskTimer(target, {
            rawField(target, "twister")?.let {
                (it as Twister).tick()
            }
        }, 0, 1)

        return placeholdersOr("init",
                "%prefix% %c1%%player% %c2%is now in Texas",
                target
        ).toString()
    }

    override fun deinit(sender: CommandSender, target: RbPlayer): String {
        return placeholdersOr("deinit",
                "%prefix% %c2%The tornado chasing %c1%%player% %c2%has dissipated",
                target
        ).toString()
    }
}
