/*
 * Rewrites a target player's chat into pig latin. The inherited chat handling passes each message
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
    name = "oink",
    description = "Ig-pay Atin-lay",
    category = CommandInfo.Category.CHAT,
    icon = Material.PORKCHOP,
    attributes = [CommandInfo.Attribute.LOGOUT],
    incompatible = ["stutter", "pirate", "haxorman", "uwu", "garble", "mock", "leet", "clap", "backwards", "yell", "censor"]
)
class Oink : BaseChatTroll() {

    override fun init(sender: CommandSender, target: RbPlayer, args: Args) =
        placeholdersOr("init", "%prefix% %c1%%player% %c2%is now speaking in pig latin", target).toString()

    override fun deinit(sender: CommandSender, target: RbPlayer) =
        placeholdersOr("deinit", "%prefix% %c1%%player% %c2%is no longer speaking in pig latin", target).toString()

    /**
     * The player argument is ignored, so the output depends only on the message text, and the same
     * input always gives the same rewrite.
     */
    override fun transform(player: Player, message: String) = TextTransform.pigLatin(message)
}
