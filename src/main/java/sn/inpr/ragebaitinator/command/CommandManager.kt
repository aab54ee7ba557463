/*
 * Routes one Bukkit command to a subcommand picked by its first argument, and offers tab
 * completion for it. registerCommands must run first: it builds an instance of each BaseCommand
 * class that reflection finds in the impl package, keeps those that have CommandInfo, and rebuilds
 * the typed caches. onCommand finds the subcommand and checks permission and required parameters.
 * It then runs it, records the full line in CommandHistory and updates any menu that subscribes to
 * history.
 */
package sn.inpr.ragebaitinator.command

import org.bukkit.command.Command
import org.bukkit.command.CommandExecutor
import org.bukkit.command.CommandSender
import org.bukkit.command.TabCompleter
import org.bukkit.entity.Player
import sn.inpr.ragebaitinator.Log
import sn.inpr.ragebaitinator.Main
import sn.inpr.ragebaitinator.command.def.Args
import sn.inpr.ragebaitinator.command.def.BaseCommand
import sn.inpr.ragebaitinator.command.def.BaseToggleTroll
import sn.inpr.ragebaitinator.command.def.BaseTroll
import sn.inpr.ragebaitinator.command.def.CommandInfo
import sn.inpr.ragebaitinator.command.def.Parameter
import sn.inpr.ragebaitinator.command.def.TransformsPlayer
import sn.inpr.ragebaitinator.database.CommandHistory
import sn.inpr.ragebaitinator.gui.CommandHistorySubscriber
import sn.inpr.ragebaitinator.gui.GuiHandler
import sn.inpr.ragebaitinator.type.Placeholders
import sn.inpr.ragebaitinator.utility.ChatUtil
import sn.inpr.ragebaitinator.utility.Reflection

object CommandManager : CommandExecutor, TabCompleter {

    val commands = mutableListOf<BaseCommand>()

    /**
     * Only refreshCaches writes these lists, and it swaps each one whole. Volatile lets readers on
     * other threads see the new list.
     */
    @Volatile
    var trolls: List<BaseTroll> = emptyList()
        private set
    @Volatile
    var toggleTrolls: List<BaseToggleTroll> = emptyList()
        private set
    @Volatile
    var onceTrolls: List<BaseTroll> = emptyList()
        private set
    @Volatile
    var transformers: List<TransformsPlayer> = emptyList()
        private set

    /**
     * The order matters: onceTrolls is built from trolls and transformers from toggleTrolls, so
     * those two are set first.
     */
    private fun refreshCaches() {
        trolls = commands.filterIsInstance<BaseTroll>()
        toggleTrolls = commands.filterIsInstance<BaseToggleTroll>()
        onceTrolls = trolls.filterNot { it is BaseToggleTroll }
        transformers = toggleTrolls.filterIsInstance<TransformsPlayer>()
    }

    fun registerCommands() {
        commands.clear()
        // If an instance fails to build below, the caches stay empty and never point at old
        // commands.
        refreshCaches()
        val path = "sn.inpr.ragebaitinator.command.impl"
        Reflection.getClassesInPackage<BaseCommand>(path).forEach {
            // Each class needs a no-argument constructor, or newInstance throws.
            val command = it.getDeclaredConstructor().newInstance()
            // A class without CommandInfo is logged and dropped, and onInstantiate is never called
            // for it.
            when (command.javaClass.isAnnotationPresent(CommandInfo::class.java)) {
                true -> {
                    commands.add(command)
                    command.onInstantiate()
                }
                else -> Log.info("WARNING: ${command.javaClass.name} has no CommandInfo annotation. This is a bug; please report it!")
            }
        }
        refreshCaches()
        Log.info("Registered ${commands.size} commands")
    }

    /**
     * A command answers to its name and to each of its aliases.
     */
    private fun BaseCommand.isNamed(name: String, ignoreCase: Boolean) =
        info.name.equals(name, ignoreCase) || info.aliases.any { it.equals(name, ignoreCase) }

    /**
     * The match ignores case and returns the first command in registration order.
     */
    fun getCommand(name: String) : BaseCommand? {
        return commands.find { it.isNamed(name, true) }
    }

    fun getAllowedCommand(name: String, sender: CommandSender): BaseCommand? {
        return commands.find { it.isNamed(name, true) && it.hasPermission(sender) }
    }

    override fun onCommand(
        sender: CommandSender,
        command: Command,
        label: String,
        args: Array<out String>
    ): Boolean {
        if (args.isEmpty()) {
            ChatUtil.send(sender, Placeholders(Main.language.commandNotFound))
            return true
        }

        val argsList = args.toList()
        // Here the match is case-sensitive, unlike getCommand. So "Foo" does not select a command
        // named "foo".
        val chosenCommand = commands.firstOrNull { it.isNamed(argsList.first(), false) }
        if (chosenCommand == null) {
            ChatUtil.send(sender, Placeholders(Main.language.commandNotFound))
            return true
        }

        if (!chosenCommand.hasPermission(sender)) {
            ChatUtil.send(sender, Placeholders(Main.language.noPermission))
            return true
        }

        val parsedArgs = Args(args, chosenCommand, sender)
        // Only required parameters are checked. At the first one with no input, usage is sent and
        // process never runs.
        for (parameter in chosenCommand.syntax) {
            if (parameter.optional) continue;
            val input = parsedArgs.input(parameter)
            if (input == null) {
                chosenCommand.sendUsage(sender)
                return true
            }
        }

        chosenCommand.process(sender, command, label, parsedArgs)

        // The label and all arguments, subcommand included, are joined. For example, label "rb"
        // with args ["foo","bar"] gives "rb foo bar", recorded after process returns.
        val everything = command.label + " " + args.joinToString(" ")
        if (sender is Player) {
            CommandHistory.addCommand(sender.name, everything)
        } else {
            CommandHistory.addConsoleCommand(everything)
        }

        GuiHandler.menus.values
            .filter { it is CommandHistorySubscriber }
            .forEach { it.update() }

        return true
    }

    override fun onTabComplete(
        sender: CommandSender,
        command: Command,
        alias: String,
        args: Array<out String>
    ): List<String> {
        // The first argument completes to permitted command names only, not aliases, by prefix
        // ignoring case.
        if (args.size == 1) {
            return commands.filter { it.hasPermission(sender) }.map { it.info.name }
                .filter { it.startsWith(args.last(), true) }
        }

        val command = getAllowedCommand(args[0], sender)

        if (command != null) {
            // args[0] is the subcommand, so args.size 3 completes syntax[1]. Past the end of
            // syntax, this returns an empty list.
            val item = command.syntax.getOrNull(args.size - 2)
            if (item != null) {
                val argType = item.argumentType
                // The argument type's suggestions come first, then the parameter's own
                // completions, and only the latter are prefix-filtered here.
                return argType.complete(args.last()) + item.completions.filter { it.startsWith(args.last(), true) }
            }
        }

        return emptyList()
    }
}
