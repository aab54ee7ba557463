/*
 * Implements random: it first narrows the registered trolls to those whose per-name permission the
 * sender holds. Without a target it suggests one of them at random and shows its usage. With a
 * target it picks one that can run on every target without further arguments and dispatches it
 * again as a command line.
 */
package sn.inpr.ragebaitinator.command.impl.main

import org.bukkit.Bukkit
import org.bukkit.command.Command
import org.bukkit.command.CommandSender
import sn.inpr.ragebaitinator.Main
import sn.inpr.ragebaitinator.command.CommandManager
import sn.inpr.ragebaitinator.command.def.Args
import sn.inpr.ragebaitinator.command.def.BaseCommand
import sn.inpr.ragebaitinator.command.def.BaseToggleTroll
import sn.inpr.ragebaitinator.command.def.BaseTroll
import sn.inpr.ragebaitinator.command.def.CommandInfo
import sn.inpr.ragebaitinator.command.def.Targets
import sn.inpr.ragebaitinator.type.Placeholders
import sn.inpr.ragebaitinator.type.RbPlayer
import sn.inpr.ragebaitinator.utility.ChatUtil

@CommandInfo("random", "Shows the usage of a random troll. Give a player to run one on them instead.")
class Random : BaseCommand() {
    private val target =
        optional<Targets>()

    override val syntax = listOf(target)

    override fun process(sender: CommandSender, command: Command, label: String, args: Args) {
        // A troll named Freeze needs the permission node ragebaitinator.commands.freeze.
        val usable = CommandManager.trolls.filter {
            sender.hasPermission("ragebaitinator.commands." + it.info.name.lowercase())
        }

        // The raw target text, not its parsed form, decides the mode, so text that matches no
        // player still takes the run branch and is reported as not found.
        if (args.input(target) == null) {
            val troll = usable.randomOrNull()

            if (troll == null)
                ChatUtil.send(sender, Placeholders("commands.random.none", "%prefix% &cThere are no trolls you can use"))
            else {
                ChatUtil.send(
                    sender,
                    placeholdersOr("suggestion", "%prefix% %c2%How about %c1%%troll%%c2%? %c3%%description%")
                        .put("troll", troll.info.name)
                        .put("description", troll.description)
                )
                troll.sendUsage(sender)
            }
        } else {
            val targets = args.getOrNull(target)
            if (targets == null) {
                ChatUtil.send(sender, Main.language.playerNotFound.placeholders())
                return
            }

            val runnable = usable.filter { it.runnable(targets) }
            val troll = runnable.randomOrNull()

            if (troll == null)
                ChatUtil.send(
                    sender,
                    Placeholders(
                        "commands.random.nothingToRun",
                        "%prefix% &cThere is no troll that can be run on them without more arguments"
                    )
                )
            else {
                ChatUtil.send(
                    sender,
                    placeholdersOr("running", "%prefix% %c2%Running %c1%%troll%")
                        .put("troll", troll.info.name)
                )

                // Runs as the sender through the normal command path, so the troll's own parsing
                // and checks apply; label rb, troll Freeze and input Steve give "rb Freeze Steve".
                Bukkit.dispatchCommand(sender, "$label ${troll.info.name} ${args.input(target)}")
            }
        }
    }

    /**
     * Rejects a troll that has any required argument other than Targets. It also rejects it if any
     * target is immune to it, is already held by it as a toggle troll, or has a condition whose
     * predicate is true.
     */
    private fun BaseTroll.runnable(targets: List<RbPlayer>): Boolean {
        if (syntax.any { !it.optional && it.type != Targets::class })
            return false

        for (player in targets) {
            if (player.isImmune(this)) return false
            if (this is BaseToggleTroll && this.hasPlayer(player)) return false

            if (getConditions(player)?.list?.any { it.predicate } == true)
                return false
        }

        return true
    }
}
