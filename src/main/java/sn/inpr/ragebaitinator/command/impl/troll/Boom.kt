/*
 * Kills a target with an explosion at their position, whose strength comes from the optional Power
 * value (default 0).
 */
package sn.inpr.ragebaitinator.command.impl.troll

import org.bukkit.Material
import org.bukkit.command.CommandSender

import sn.inpr.ragebaitinator.command.def.Args
import sn.inpr.ragebaitinator.command.def.BaseTroll
import sn.inpr.ragebaitinator.command.def.CommandInfo
import sn.inpr.ragebaitinator.command.def.Param
import sn.inpr.ragebaitinator.type.RbPlayer

@CommandInfo(name = "boom", description = "Makes a player explode. Literally, that's it.", category = CommandInfo.Category.EXPLOSIVES, icon = Material.TNT_MINECART)
class Boom : BaseTroll() {
    private val power = Param(Float::class, "Power", "How powerful the explosion should be. Set to 0 for a non-destructive explosion", true, emptyList(), false, emptyList(), 0f)

    override val syntax = withTarget(power)

    override fun init(sender: CommandSender, target: RbPlayer, args: Args): String {
        val power = args[this.power]

        // The third argument is true for any non-negative power, including the default 0, so those
        // explosions also set fire.
        target.world.createExplosion(target.location, power, power >= 0)
        // Health is forced to zero, so the target dies even when a 0-power explosion deals no
        // damage.
        target.health = 0.0

        return placeholdersOr("init", "%prefix% %c1%%player% %c2%has now inexplicably exploded", target).toString()
    }
}
