/*
 * Spawns a lit TNT entity at a player's eye level and launches it along their view direction.
 * process reads the three parameters listed in syntax back from Args and uses them for the TNT's
 * velocity, explosion strength and fuse length. Senders that are not players get only the
 * localized must-be-a-player message.
 */
package sn.inpr.ragebaitinator.command.impl.main

import org.bukkit.command.Command
import org.bukkit.command.CommandSender
import org.bukkit.entity.Player
import org.bukkit.entity.TNTPrimed
import sn.inpr.ragebaitinator.Main
import sn.inpr.ragebaitinator.command.def.Args
import sn.inpr.ragebaitinator.command.def.BaseCommand
import sn.inpr.ragebaitinator.command.def.CommandInfo
import sn.inpr.ragebaitinator.command.def.Param
import sn.inpr.ragebaitinator.utility.ChatUtil

@CommandInfo(name = "cannon", description = "Shoots a primed TNT of specified power & speed")
internal class Cannon : BaseCommand() {

    private val power = Param(
        Float::class,
        "Power",
        "The power of the TNT",
        true,
        emptyList(),
        false,
        emptyList(),
        0F,
    )

    private val speed = Param(
        Float::class,
        "Speed",
        "The speed of the TNT",
        true,
        emptyList(),
        false,
        emptyList(),
        1F,
    )

    private val ticks = Param(
        Int::class,
        "Ticks",
        "The amount of ticks before the TNT explodes",
        true,
        emptyList(),
        false,
        emptyList(),
        80,
    )

    override val syntax = listOf(power, speed, ticks)

    override fun process(sender: CommandSender, command: Command, label: String, args: Args) {
        // Inside each initializer the name still refers to the Param field, because the local val
        // of the same name is declared only after its own right-hand side.
        val power = args[power]
        val speed = args[speed]
        val ticks = args[ticks]

        if (sender is Player) {
            val world = sender.world
            val location = sender.location

            // Adding eyeHeight moves the spawn point from the player's feet up to head height,
            // where the view direction starts.
            location.y += sender.eyeHeight

            world.spawn(location, TNTPrimed::class.java)
                .apply {
                    // The direction comes from yaw and pitch as a unit vector, so speed alone sets
                    // the launch magnitude in blocks per tick. A level look with speed 2 gives a
                    // horizontal velocity of length 2.
                    velocity = sender.location.direction.multiply(speed)
                    yield = power
                    // fuseTicks counts game ticks at 20 per second, so a value of 80 detonates
                    // after about 4 seconds.
                    fuseTicks = ticks
                }
        } else {
            ChatUtil.send(sender, Main.language.mustBeAPlayer.placeholders())
        }
    }
}
