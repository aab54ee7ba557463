/*
 * Implements reload: it reloads the configuration and the language, calls onReload on every
 * registered command, and reports how long those steps took.
 */
package sn.inpr.ragebaitinator.command.impl.main

import org.bukkit.command.Command
import org.bukkit.command.CommandSender
import sn.inpr.ragebaitinator.Main
import sn.inpr.ragebaitinator.command.CommandManager
import sn.inpr.ragebaitinator.command.def.Args
import sn.inpr.ragebaitinator.command.def.BaseCommand
import sn.inpr.ragebaitinator.command.def.CommandInfo
import sn.inpr.ragebaitinator.utility.ChatUtil
import sn.inpr.ragebaitinator.utility.TimeUtil

@CommandInfo("reload", "Reloads the configs")
class Reload : BaseCommand() {
    override fun process(sender: CommandSender, command: Command, label: String, args: Args) {
        val time = TimeUtil.timeTask {
            Main.configuration.reload()
            Main.language.reload()
            // Runs after both reloads, so any command that reads the configuration or language in
            // onReload sees the new values.
            CommandManager.commands.forEach { it.onReload() }
        }

        ChatUtil.send(sender, placeholdersOr("success",
            "%prefix% %c2%Configs reloaded in %c1%%time%"
        ).put("time", TimeUtil.formatNanoInSeconds(time)))
    }
}
