/*
 * Periodically snaps a target player's view to a random direction by sending them a rotation
 * packet. init turns the chosen interval into a repeating task, and each run calls spasm for that
 * player.
 */
package sn.inpr.ragebaitinator.command.impl.toggletroll

import com.github.retrooper.packetevents.wrapper.play.server.WrapperPlayServerPlayerRotation
import org.bukkit.Material
import org.bukkit.command.CommandSender
import sn.inpr.ragebaitinator.command.def.Args
import sn.inpr.ragebaitinator.command.def.BaseToggleTroll
import sn.inpr.ragebaitinator.command.def.CommandInfo
import sn.inpr.ragebaitinator.command.def.Param
import sn.inpr.ragebaitinator.type.RbPlayer
import sn.inpr.ragebaitinator.utility.MathUtil

@CommandInfo(
    "derp",
    "Something is off about their neck. Makes a player's head spasm every so often.",
    CommandInfo.Category.ILLUSIONS,
    Material.SKELETON_SKULL,
    attributes = [CommandInfo.Attribute.LOGOUT]
)
class Derp : BaseToggleTroll()
{
    /**
     * Accepts 0.1 to 10 seconds and defaults to 2.
     */
    private val interval = Param(
        Double::class,
        "Interval",
        "The amount of seconds between each spasm (min 0.1, max 10).",
        true,
        range = 0.1..10.0,
        default = 2.0
    )

    override val syntax = withTarget(this.interval)

    override fun init(sender: CommandSender, target: RbPlayer, args: Args): String
    {
        // Seconds become ticks at 20 per second, with the fraction truncated: 2.0 gives 40 and 0.1
        // gives 2.
        val every = (args.get(this.interval) * 20).toLong()
        // The same value is used as the first delay, so the first spasm comes one full interval
        // after init.
        setTaskTimer(target, { spasm(target) }, every, every)
        return placeholdersOr(
            "init",
            "%prefix% %c1%%player%%c2%'s head is now spasming",
            target
        ).toString()
    }

    override fun deinit(sender: CommandSender, target: RbPlayer): String
    {
        return placeholdersOr(
            "deinit",
            "%prefix% %c1%%player%%c2%'s head has stopped spasming",
            target
        ).toString()
    }

    private fun spasm(player: RbPlayer)
    {
        // Yaw spans a full turn, and pitch spans from straight up to straight down.
        val yaw = MathUtil.random(0.0, 360.0)
        val pitch = MathUtil.random(-90.0, 90.0)
        // Only the target receives this packet.
        player.sendPacket(WrapperPlayServerPlayerRotation(yaw.toFloat(), pitch.toFloat()))
    }
}
