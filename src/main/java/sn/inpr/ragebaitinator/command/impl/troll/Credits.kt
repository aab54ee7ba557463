/*
 * Sends one packet telling the target's client the game was won, which plays the end poem and
 * credits on their screen. Nothing is changed on the server side.
 */
package sn.inpr.ragebaitinator.command.impl.troll

import org.bukkit.Material
import org.bukkit.command.CommandSender

import com.github.retrooper.packetevents.wrapper.play.server.WrapperPlayServerChangeGameState

import sn.inpr.ragebaitinator.command.def.Args
import sn.inpr.ragebaitinator.command.def.BaseTroll
import sn.inpr.ragebaitinator.command.def.CommandInfo
import sn.inpr.ragebaitinator.type.RbPlayer

@CommandInfo(name = "credits", description = "Roll the credits. Plays the end poem for a player, whether they've earned it or not.", category = CommandInfo.Category.ILLUSIONS, icon = Material.MUSIC_DISC_13)
class Credits : BaseTroll() {
    override fun init(sender: CommandSender, target: RbPlayer, args: Args): String {
        // Only this packet goes out, so the player's state on the server stays as it was.
        target.sendPacket(WrapperPlayServerChangeGameState(WrapperPlayServerChangeGameState.Reason.WIN_GAME, 1f))

        return placeholdersOr("init", "%prefix% %c2%Rolled the credits for %c1%%player%", target).toString()
    }
}
