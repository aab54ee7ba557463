/*
 * Implements pardon: for each resolved target it asks every registered toggle troll to drop that
 * player with the PARDONED reason, then reports how many did.
 */
package sn.inpr.ragebaitinator.command.impl.main

import org.bukkit.command.Command
import org.bukkit.command.CommandSender
import sn.inpr.ragebaitinator.Main
import sn.inpr.ragebaitinator.command.CommandManager
import sn.inpr.ragebaitinator.command.def.Args
import sn.inpr.ragebaitinator.command.def.BaseCommand
import sn.inpr.ragebaitinator.command.def.CommandInfo
import sn.inpr.ragebaitinator.command.def.RemoveReason
import sn.inpr.ragebaitinator.command.def.Targets
import sn.inpr.ragebaitinator.utility.ChatUtil

@CommandInfo("pardon", "Disables all persistent trolls for a player.", aliases = ["stop"])
class Pardon : BaseCommand() {
    private val target =
        required<Targets>()

    override val syntax = listOf(target)

    override fun process(sender: CommandSender, command: Command, label: String, args: Args) {
        val targets = args.getOrNull(target)

        // A null result means the target text matched no player.
        if (targets == null)
            ChatUtil.send(sender, Main.language.playerNotFound.placeholders())
        else for (player in targets) {
            // count calls removePlayer on every toggle troll instead of stopping early, and only
            // calls that return true add to amount, so a player held by two of five trolls gives
            // 2.
            val amount = CommandManager.toggleTrolls.count {
                it.removePlayer(player, RemoveReason.PARDONED)
            }

            ChatUtil.send(
                sender,
                player, placeholdersOr(
                    "success",
                    "%prefix% %c1%%amount% %c2%persistent troll(s) disabled for %c1%%player%",
                    player
                ).put("amount", amount)
            )
        }
    }
}
