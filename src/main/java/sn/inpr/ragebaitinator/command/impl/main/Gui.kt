/*
 * Opens one of two menus for a player, chosen by whether the command named any targets. The
 * optional Targets argument is reduced to a list of names. With no names the main menu opens;
 * otherwise a target menu opens over a Selection built from those names. Non-player senders get
 * only the must-be-a-player message.
 */
package sn.inpr.ragebaitinator.command.impl.main

import org.bukkit.command.Command
import org.bukkit.command.CommandSender
import org.bukkit.entity.Player
import sn.inpr.ragebaitinator.Main
import sn.inpr.ragebaitinator.command.def.Args
import sn.inpr.ragebaitinator.command.def.BaseCommand
import sn.inpr.ragebaitinator.command.def.CommandInfo
import sn.inpr.ragebaitinator.command.def.OptionalParam
import sn.inpr.ragebaitinator.command.def.Targets
import sn.inpr.ragebaitinator.gui.def.Selection
import sn.inpr.ragebaitinator.gui.impl.MainMenu
import sn.inpr.ragebaitinator.gui.impl.TargetMenu
import sn.inpr.ragebaitinator.utility.ChatUtil

@CommandInfo(name = "gui", description = "Opens the GUI.")
internal class Gui : BaseCommand() {

    private val targets = OptionalParam(
        Targets::class,
        "",
        "",
        emptyList(),
        false,
        emptyList()
    )

    override val syntax = listOf(targets)

    override fun process(sender: CommandSender, command: Command, label: String, args: Args) {
        if (sender is Player) {
            // An omitted argument gives null, which orEmpty turns into an empty list. Both no
            // argument and an empty target set therefore open MainMenu.
            args[targets]
                ?.map { it.name }
                .orEmpty()
                .let {
                    // For example, two targets produce a two-element name list, and the TargetMenu
                    // opens with both selected.
                    if (it.isEmpty()) MainMenu(sender).open()
                    else TargetMenu(sender, Selection(it)).open()
                }
        } else {
            ChatUtil.send(sender, Main.language.mustBeAPlayer.placeholders())
        }
    }
}
