/*
 * Rewrites a target player's chat in pirate speech. The inherited chat handling sends each message
 * through transform. init and deinit only return the on and off notices, built from overridable
 * message keys with a fallback text. The incompatible list keeps this troll from being stacked
 * with the other chat rewriters.
 */
package sn.inpr.ragebaitinator.command.impl.toggletroll

import org.bukkit.Material
import org.bukkit.command.CommandSender
import org.bukkit.entity.Player

import sn.inpr.ragebaitinator.command.def.Args
import sn.inpr.ragebaitinator.command.def.CommandInfo
import sn.inpr.ragebaitinator.command.def.common.BaseChatTroll
import sn.inpr.ragebaitinator.type.RbPlayer
import sn.inpr.ragebaitinator.utility.TextTransform

@CommandInfo(
    name = "pirate",
    description = "Arr! Makes a player talk like a pirate.",
    category = CommandInfo.Category.CHAT,
    icon = Material.FILLED_MAP,
    attributes = [CommandInfo.Attribute.LOGOUT],
    incompatible = ["haxorman", "uwu", "oink", "garble", "mock", "leet", "clap", "backwards", "yell", "censor", "stutter"]
)
class Pirate : BaseChatTroll() {

    override fun init(sender: CommandSender, target: RbPlayer, args: Args) =
        placeholdersOr("init", "%prefix% %c1%%player% %c2%now talks like a pirate, arr", target).toString()

    override fun deinit(sender: CommandSender, target: RbPlayer) =
        placeholdersOr("deinit", "%prefix% %c1%%player% %c2%has left the high seas", target).toString()

    /**
     * The player argument is unused, so the rewrite depends only on the message text passed to the
     * shared text utility.
     */
    override fun transform(player: Player, message: String) = TextTransform.pirate(message)
}
