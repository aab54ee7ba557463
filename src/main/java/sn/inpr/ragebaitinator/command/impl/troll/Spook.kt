/*
 * Makes the target alone see the elder guardian curse effect by sending them a game-state-change
 * packet, then returns a confirmation message.
 */
package sn.inpr.ragebaitinator.command.impl.troll

import com.github.retrooper.packetevents.wrapper.play.server.WrapperPlayServerChangeGameState

import org.bukkit.Material
import org.bukkit.command.CommandSender

import sn.inpr.ragebaitinator.command.def.Args
import sn.inpr.ragebaitinator.command.def.BaseTroll
import sn.inpr.ragebaitinator.command.def.CommandInfo
import sn.inpr.ragebaitinator.type.RbPlayer

@CommandInfo(
    name = "spook",
    description = "Plays the elder guardian mob appearance.",
    category = CommandInfo.Category.ILLUSIONS,
    icon = Material.PRISMARINE_CRYSTALS
)
class Spook : BaseTroll() {

    override fun init(sender: CommandSender, target: RbPlayer, args: Args): String {
        // The packet goes only to the target, so nobody else sees the effect; the reason needs no
        // value, so 0.0f is passed.
        target.sendPacket(
            WrapperPlayServerChangeGameState(
                WrapperPlayServerChangeGameState.Reason.PLAY_ELDER_GUARDIAN_MOB_APPEARANCE,
                0.0f
            )
        )

        return placeholdersOr(
            "init",
            "%prefix% %c2%Spooked %c1%%player%",
            target
        ).toString()
    }

}
