/*
 * Works like the fake deop command in the other direction: only the target receives a chat line
 * saying a chosen executor made them an operator, and a confirmation string is returned.
 */
package sn.inpr.ragebaitinator.command.impl.troll

import org.bukkit.Material
import org.bukkit.command.CommandSender

import sn.inpr.ragebaitinator.command.def.Args
import sn.inpr.ragebaitinator.command.def.BaseTroll
import sn.inpr.ragebaitinator.command.def.CommandInfo
import sn.inpr.ragebaitinator.command.def.Parameter
import sn.inpr.ragebaitinator.type.RbPlayer

@CommandInfo(
    name = "fakeop",
    description = "Makes a player think they were opped. They won't be.",
    category = CommandInfo.Category.ILLUSIONS,
    icon = Material.COMMAND_BLOCK
)
class FakeOp : BaseTroll() {
    private val executor = param<String>(
        "Executor",
        "The username of whoever \"opped\" the player. Defaults to \"Server\".",
        default = "Server"
    )
    override val syntax: List<Parameter<*>> = withTarget(executor)
    /**
     * Only a message is sent, so op status stays as it was; the executor value comes from args and
     * replaces %executor% through put before target.send runs.
     */
    override fun init(sender: CommandSender, target: RbPlayer, args: Args) =
        args[executor].let { executor ->
            target.send(
                placeholdersOr(
                    "message",
                    "&7&o[%executor%: Made %player% a server operator]",
                    target
                ).put("executor", executor)
            )
            // This second string is init's return value, separate from the line already sent to
            // the target.
            placeholdersOr(
                "init",
                "%prefix% %c1%%player% %c2%has been \"opped\".",
                target
            ).toString()
        }
}
