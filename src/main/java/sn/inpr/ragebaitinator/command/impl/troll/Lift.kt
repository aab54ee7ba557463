/*
 * Launches the target upward by adding a configurable vertical boost to their current velocity.
 */
package sn.inpr.ragebaitinator.command.impl.troll

import org.bukkit.Material
import org.bukkit.command.CommandSender
import org.bukkit.util.Vector
import sn.inpr.ragebaitinator.command.def.Args
import sn.inpr.ragebaitinator.command.def.BaseTroll
import sn.inpr.ragebaitinator.command.def.CommandInfo
import sn.inpr.ragebaitinator.command.def.Param
import sn.inpr.ragebaitinator.command.def.Parameter
import sn.inpr.ragebaitinator.type.RbPlayer

@CommandInfo(
    name = "lift",
    description = "We have lift-off! Launches a player into the air",
    category = CommandInfo.Category.MOVEMENT,
    icon = Material.SLIME_BLOCK
)
class Lift : BaseTroll() {

    /**
     * The launch power has a declared range of 0.1 to 5.0 and defaults to 3.0.
     */
    private val power = Param(Double::class, "Power", "The power of the launch.", range = 0.1..5.0, default = 3.0)

    override val syntax: List<Parameter<*>> = withTarget(power)

    override fun init(sender: CommandSender, target: RbPlayer, args: Args): String {
        val power = args.get(this.power)
        // The boost is added to the current velocity rather than replacing it, so horizontal
        // motion is kept. For example, a y of -0.08 with power 3.0 becomes 2.92.
        val velocity = target.velocity
            .add(Vector(0.0, power, 0.0))

        target.velocity = velocity

        return placeholdersOr("init", "%prefix% %c2%Launched %c1%%player%", target).toString()
    }

}
