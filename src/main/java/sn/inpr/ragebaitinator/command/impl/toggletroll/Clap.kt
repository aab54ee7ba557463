/*
 * Adds claps between a target's chat words and takes no parameters. init and deinit only return
 * status messages, and transform passes each message to TextTransform.clap. Like Censor, it lists
 * the other message-rewriting trolls, censor included, as incompatible.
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
    name = "clap",
    description = "Adds *clap* claps *clap* between *clap* words *clap* for *clap* emphasis",
    category = CommandInfo.Category.CHAT,
    icon = Material.HONEYCOMB,
    attributes = [CommandInfo.Attribute.LOGOUT],
    incompatible = ["stutter", "pirate", "haxorman", "uwu", "oink", "garble", "mock", "leet", "backwards", "yell", "censor"]
)
class Clap : BaseChatTroll() {

    override fun init(sender: CommandSender, target: RbPlayer, args: Args): String {
        return placeholdersOr("init", "%prefix% %c1%%player% %c2%now gets applause between every word", target).toString()
    }

    override fun deinit(sender: CommandSender, target: RbPlayer): String {
        return placeholdersOr("deinit", "%prefix% %c1%%player% %c2%no longer gets applause between words", target).toString()
    }

    /**
     * No per-player field is read here, so the rewrite is the same for every target.
     */
    override fun transform(player: Player, message: String): String {
        return TextTransform.clap(message)
    }

}
