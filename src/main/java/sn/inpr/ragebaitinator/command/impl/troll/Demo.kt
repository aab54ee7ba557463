/*
 * Sends the target a change-game-state packet with the demo-event reason and returns a
 * confirmation string for the sender.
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
    name = "demo",
    description = "WTF I thought my account was genuine??!1",
    category = CommandInfo.Category.ILLUSIONS,
    icon = Material.WRITTEN_BOOK
)
class Demo : BaseTroll() {
    override fun init(sender: CommandSender, target: RbPlayer, args: Args) =
        target.sendPacket(
            WrapperPlayServerChangeGameState(
                WrapperPlayServerChangeGameState.Reason.DEMO_EVENT,
                0.0f
            )
        ).run {
            // run discards the sendPacket result and makes the formatted confirmation the return
            // value of init; only the packet reaches the client, and no server state is changed
            // here.
            placeholdersOr(
                "init", "%prefix% %c2%Sent demo message to %c1%%player%", target
            ).toString()
        }
}
