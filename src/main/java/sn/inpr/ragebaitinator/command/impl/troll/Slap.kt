/*
 * Builds the "slap" troll, which launches a target player with a velocity whose horizontal part
 * comes from the chosen Direction and whose vertical lift scales with Power. init resolves both
 * parameters from Args and turns the direction into a Vector: fixed world axes for compass points,
 * yaw-relative vectors for the facing-based options, and sender-based aim or a random heading for
 * the rest. It then overwrites the Y component, assigns the result to the target's velocity and
 * returns the formatted chat message.
 */
package sn.inpr.ragebaitinator.command.impl.troll

import org.bukkit.Material
import org.bukkit.command.CommandSender
import org.bukkit.entity.Player
import org.bukkit.util.Vector

import sn.inpr.ragebaitinator.command.def.Aliased
import sn.inpr.ragebaitinator.command.def.Args
import sn.inpr.ragebaitinator.command.def.BaseTroll
import sn.inpr.ragebaitinator.command.def.CommandInfo
import sn.inpr.ragebaitinator.type.RbPlayer
import sn.inpr.ragebaitinator.utility.LocationUtil.vectorRelativeYaw
import sn.inpr.ragebaitinator.utility.MathUtil.randomBool
import sn.inpr.ragebaitinator.utility.MathUtil.rcos
import sn.inpr.ragebaitinator.utility.MathUtil.rsin

@CommandInfo(
    name = "slap",
    description = "Slaps the player.",
    category = CommandInfo.Category.MOVEMENT,
    icon = Material.STICK
)
class Slap : BaseTroll() {

    /**
     * Slap strength from 0.0 to 5.0, default 2.0; it scales the horizontal vector and sets the
     * upward lift in init.
     */
    private val power = param<Double>(
        "Power",
        "The power of the slap.",
        2.0,
        0.0..5.0,
    )

    /**
     * When no direction is given, the target is pushed away from where they face.
     */
    private val direction = param<Direction>(
        "Direction",
        "The direction to slap the player (cardinal, ordinal, backward/forward/left/right, crosshair, sender, random)",
        Direction.BACKWARD
    )

    override val syntax = withTarget(power, direction)

    /**
     * Each constant can also be typed as any of its listed short aliases, such as "ne" or "c".
     */
    enum class Direction (override val aliases: List<String> = emptyList()) : Aliased {
        NORTH(aliases = listOf("n")),
        NORTHEAST(aliases = listOf("ne")),
        EAST(aliases = listOf("e")),
        SOUTHEAST(aliases = listOf("se")),
        SOUTH(aliases = listOf("s")),
        SOUTHWEST(aliases = listOf("sw")),
        WEST(aliases = listOf("w")),
        NORTHWEST(aliases = listOf("nw")),
        BACKWARD(aliases = listOf("b")),
        FORWARD(aliases = listOf("f")),
        LEFT(aliases = listOf("l")),
        RIGHT(aliases = listOf("r")),
        CROSSHAIR(aliases = listOf("cross", "ch", "c")),
        SENDER(aliases = listOf("me")),
        RANDOM(aliases = listOf("rand"));
    }

    override fun init(sender: CommandSender, target: RbPlayer, args: Args): String {
        val power = args[power]
        // Diagonal directions put the full power on both axes, so their horizontal speed is
        // larger: power 2 gives (2, 0, -2) for NORTHEAST, about 2.83 long, against 2 for NORTH.
        var vector = when (args[direction]) {
            Direction.NORTH -> Vector(0.0, 0.0, -power)
            Direction.NORTHEAST -> Vector(power, 0.0, -power)
            Direction.EAST -> Vector(power, 0.0, 0.0)
            Direction.SOUTHEAST -> Vector(power, 0.0, power)
            Direction.SOUTH -> Vector(0.0, 0.0, power)
            Direction.SOUTHWEST -> Vector(-power, 0.0, power)
            Direction.WEST -> Vector(-power, 0.0, 0.0)
            Direction.NORTHWEST -> Vector(-power, 0.0, -power)
            // Yaw offsets relative to the target's facing: 180 pushes them backward, 0 forward,
            // -90 left and 90 right.
            Direction.BACKWARD -> vectorRelativeYaw(target, 180, power)
            Direction.FORWARD -> vectorRelativeYaw(target, 0, power)
            Direction.LEFT -> vectorRelativeYaw(target, -90, power)
            Direction.RIGHT -> vectorRelativeYaw(target, 90, power)
            // A player sender pushes the target along the sender's own facing; a non-player sender
            // such as the console falls back to the BACKWARD vector.
            Direction.SENDER -> {
                if (sender is Player) vectorRelativeYaw(sender, 0, power)
                else vectorRelativeYaw(target, 180, power)
            }
            Direction.CROSSHAIR -> {
                // Points from the target toward the block the sender looks at, up to 100 blocks
                // away, then normalizes and scales so the length equals power.
                if (sender is Player) (sender
                    .getTargetBlock(null, 100)
                    .location.toVector()
                    .subtract(target.location.toVector()).normalize().multiply(power))
                else vectorRelativeYaw(target, 180, power)
            }
            Direction.RANDOM -> {
                // A uniform heading from 0 to 360 degrees.
                val yaw = Math.random().toFloat() * 360
                val velX = rcos(yaw) * power
                val velZ = rsin(yaw) * power
                // Each axis sign is flipped independently on top of the random heading.
                Vector(if (randomBool()) -velX else velX, 0.0, if (randomBool()) -velZ else velZ)
            }
        }

        // Lift is always power × 0.4 (power 2 gives Y = 0.8), replacing any vertical part,
        // including the crosshair aim.
        vector = vector.setY(power * 0.4)
        target.velocity = vector

        return placeholdersOr(
            "init",
            "%prefix% %c1%%player% %c2%has been slapped by some vengeful spirit",
            target
        ).toString()
    }

}
