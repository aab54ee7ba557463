/*
 * Rewrites the first word of a targeted player's commands through TextTransform.typo before the
 * server runs them, at a per-player chance stored by init. The arguments after the first word stay
 * untouched. Cancelled events, command names shorter than three characters and this plugin's own
 * command are skipped.
 */
package sn.inpr.ragebaitinator.command.impl.toggletroll

import org.bukkit.Material
import org.bukkit.command.CommandSender
import org.bukkit.command.PluginCommand
import org.bukkit.entity.Player
import org.bukkit.event.player.PlayerCommandPreprocessEvent

import sn.inpr.ragebaitinator.Main
import sn.inpr.ragebaitinator.command.def.Args
import sn.inpr.ragebaitinator.command.def.BaseToggleTroll
import sn.inpr.ragebaitinator.command.def.CommandInfo
import sn.inpr.ragebaitinator.command.def.Param
import sn.inpr.ragebaitinator.command.def.Parameter
import sn.inpr.ragebaitinator.listeners.PlayerCommandPreprocessSubscriber
import sn.inpr.ragebaitinator.type.RbPlayer
import sn.inpr.ragebaitinator.type.rb
import sn.inpr.ragebaitinator.utility.MathUtil
import sn.inpr.ragebaitinator.utility.TextTransform

@CommandInfo(
        name = "typo",
        description = "Fat-fingers a player's commands. Was that /hmoe or /home?",
        category = CommandInfo.Category.CHAT,
        icon = Material.NAME_TAG,
        attributes = [CommandInfo.Attribute.LOGOUT]
)
class Typo : BaseToggleTroll(), PlayerCommandPreprocessSubscriber {
    private val chance: Param<Double> = param<Double>("Chance",
            "The chance (0 to 1) of any given command getting a typo.",
            range = 0.0..1.0, default = 0.4
    )

    override val syntax: List<Parameter<*>> = withTarget(chance)

    override fun init(sender: CommandSender, target: RbPlayer, args: Args): String {
        setField(target, "chance", args[chance])
        return placeholdersOr("init",
                "%prefix% %c1%%player% %c2%now has very clumsy fingers",
                target
        ).toString()
    }

    override fun deinit(sender: CommandSender, target: RbPlayer): String {
        return placeholdersOr("deinit", "%prefix% %c1%%player%%c2%'s fingers are no longer clumsy", target).toString()
    }

    /**
     * Anything before ':' is dropped, so "ragebaitinator:x" matches the same way as "x". The
     * method returns false when the plugin command cannot be found, which lets the typo apply.
     */
    private fun isOwnCommand(label: String): Boolean {
        val own: PluginCommand = Main.instance().getCommand("ragebaitinator") ?: return false
        val name = label.substringAfter(':').lowercase()
        return name == own.name || name in own.aliases
    }

    override fun onPlayerCommandPreprocess(event: PlayerCommandPreprocessEvent) {
        if (event.isCancelled) return

        val player: Player = event.player
        if (!hasPlayer(player)) return

        // The chance falls back to 0.4, the param default, when none was stored for this player.
        if (!MathUtil.randomBool((rawField(player.rb, "chance") as Double?) ?: 0.4)) return

        val message = event.message

        val fullCommand = message.removePrefix("/")
        val base = fullCommand.substringBefore(' ')
        if (base.length < 3) return
        // This check keeps the plugin's own command working for a targeted player.
        if (isOwnCommand(base)) return

        // Everything after the base, including its leading space, is kept: "/home bed" becomes "/"
        // + typo("home") + " bed".
        event.message = "/${TextTransform.typo(base)}${fullCommand.substring(base.length)}"
    }
}
