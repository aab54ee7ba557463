/*
 * Repeatedly sends the target a player-abilities packet with a random FOV modifier, so their view
 * keeps zooming. Every other abilities field is copied from the target's current state. When the
 * player is removed, a packet using half their walk speed is sent after a delay.
 */
package sn.inpr.ragebaitinator.command.impl.toggletroll

import com.github.retrooper.packetevents.wrapper.play.server.WrapperPlayServerPlayerAbilities

import org.bukkit.GameMode
import org.bukkit.Material
import org.bukkit.command.CommandSender

import sn.inpr.ragebaitinator.Main
import sn.inpr.ragebaitinator.command.def.Args
import sn.inpr.ragebaitinator.command.def.BaseToggleTroll
import sn.inpr.ragebaitinator.command.def.CommandInfo
import sn.inpr.ragebaitinator.command.def.RemoveReason
import sn.inpr.ragebaitinator.type.RbPlayer
import sn.inpr.ragebaitinator.utility.MathUtil

@CommandInfo(
    name = "quake",
    description = "Constantly changes the player's FOV.",
    category = CommandInfo.Category.ILLUSIONS,
    attributes = [CommandInfo.Attribute.LOGOUT],
    icon = Material.SPYGLASS
)
class Quake : BaseToggleTroll() {
    /**
     * Copies the target's invulnerable, flying, allow-flight and creative flags, and sends half
     * their fly speed.
     */
    fun abilities(target: RbPlayer, fovModifier: Float) = WrapperPlayServerPlayerAbilities(target.isInvulnerable, target.isFlying, target.allowFlight, target.gameMode == GameMode.CREATIVE, target.flySpeed / 2f, fovModifier)

    override fun init(sender: CommandSender, target: RbPlayer, args: Args): String {
        setTaskTimer(target, {
            val rand = MathUtil.random(.8f, 1f)
            // A value from 0.8 to 1 gets a random sign, then is replaced by 0 on a second coin
            // toss. For example, 0.9 can end up as 0.9, -0.9 or 0.
            val fovModifier = (if (MathUtil.randomBool()) -rand else rand).let { if (MathUtil.randomBool()) 0f else it }
            target.sendPacket(abilities(target, fovModifier))
        }, 0, 1)
        return placeholdersOr("init", "%prefix% %c1%%player%%c2%'s field of view is now shaking", target).toString()
    }

    override fun deinit(sender: CommandSender, target: RbPlayer) = placeholdersOr("deinit", "%prefix% %c1%%player%%c2%'s field of view is now stable", target).toString()

    override fun onRemovePlayer(player: RbPlayer, reason: RemoveReason) {
        // Uses half the walk speed as the FOV modifier, so a walk speed of 0.2 sends 0.1. The
        // packet is scheduled for later with a delay of 1.
        Main.runTaskLater({ player.sendPacket(abilities(player, player.walkSpeed / 2f)) }, 1)
    }
}
