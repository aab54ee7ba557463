/*
 * Scrambles a target's chat messages. The transform override returns TextTransform.garble of each
 * message, and init and deinit only build the confirmation text.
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

/**
 * The incompatible entries name other chat-rewriting trolls that cannot be combined with this one
 * on a player.
 */
@CommandInfo(
    name       = "garble",
    description = "Now they maek even less senes!",
    category   = CommandInfo.Category.CHAT,
    icon       = Material.WRITABLE_BOOK,
    attributes = [CommandInfo.Attribute.LOGOUT],
    incompatible = [
        "stutter", "pirate", "haxorman", "uwu", "oink",
        "mock", "leet", "clap", "backwards", "yell", "censor"
    ]
)
class Garble : BaseChatTroll() {

    override fun init(sender: CommandSender, target: RbPlayer, args: Args): String =
        placeholdersOr("init", "%prefix% %c1%%player%%c2%'s messages are now incoherent", target)
            .toString()

    override fun deinit(sender: CommandSender, target: RbPlayer): String =
        placeholdersOr("deinit", "%prefix% %c1%%player%%c2%'s messages make sense again", target)
            .toString()

    /**
     * The player argument is ignored, so the output depends only on the message text.
     */
    override fun transform(player: Player, message: String): String =
        TextTransform.garble(message)
}
