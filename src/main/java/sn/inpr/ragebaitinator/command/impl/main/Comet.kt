/*
 * Launches a fireball from a player's eye position along their view direction, taking its speed
 * and explosion strength from two command parameters. process reads both values from Args, spawns
 * the fireball and applies them. Console and other non-player senders get the localized
 * must-be-a-player message instead.
 */
package sn.inpr.ragebaitinator.command.impl.main

import org.bukkit.command.Command
import org.bukkit.command.CommandSender
import org.bukkit.entity.Fireball
import org.bukkit.entity.Player
import sn.inpr.ragebaitinator.Main
import sn.inpr.ragebaitinator.command.def.Args
import sn.inpr.ragebaitinator.command.def.BaseCommand
import sn.inpr.ragebaitinator.command.def.CommandInfo
import sn.inpr.ragebaitinator.command.def.Param
import sn.inpr.ragebaitinator.utility.ChatUtil

@CommandInfo(name = "comet", description = "Shoots a fireball of specified power & speed")
internal class Comet : BaseCommand() {

    private val power = Param(
        Float::class,
        "Power",
        "The power of the fireball",
        true,
        emptyList(),
        false,
        emptyList(),
        0F,
    )

    private val speed = Param(
        Float::class,
        "Speed",
        "The speed of the fireball",
        true,
        emptyList(),
        false,
        emptyList(),
        1F,
    )

    override val syntax = listOf(power, speed)

    override fun process(sender: CommandSender, command: Command, label: String, args: Args) {
        val power = args[power]
        val speed = args[speed]

        if (sender is Player) {
            val world = sender.world
            val location = sender.location

            // The spawn point is lifted by eyeHeight so the fireball starts at head height rather
            // than at the feet.
            location.y += sender.eyeHeight

            world.spawn(location, Fireball::class.java)
                .apply {
                    // The unit look vector is scaled by speed. Speed 0 leaves the fireball with no
                    // initial velocity, and a negative speed sends it backwards.
                    velocity = sender.location.direction.multiply(speed)
                    // yield sets the power of the explosion the fireball causes.
                    yield = power
                }
        } else {
            ChatUtil.send(sender, Main.language.mustBeAPlayer.placeholders())
        }
    }
}
