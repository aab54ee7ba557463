/*
 * Replaces the chat messages of players with this troll on with the output of TextTransform.md5.
 * The chat handling lives in BaseChatTroll; this class supplies only its messages and the
 * transform override. It lists other chat trolls as incompatible.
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
    name = "haxorman",
    description = "I'm in. Turns a player's chat messages into MD5 hashes.",
    category = CommandInfo.Category.CHAT,
    icon = Material.COMMAND_BLOCK,
    attributes = [CommandInfo.Attribute.LOGOUT],
    incompatible = ["stutter", "pirate", "uwu", "oink", "garble", "mock", "leet", "clap", "backwards", "yell", "censor"],
)
class Haxorman : BaseChatTroll() {
    override fun init(
        sender: CommandSender,
        target: RbPlayer,
        args: Args,
    ): String =
        placeholdersOr(
                "init",
                "%prefix% %c1%%player% %c2%is now speaking in salted MD5 hashes",
                target,
            ).toString()

    override fun deinit(
        sender: CommandSender,
        target: RbPlayer,
    ): String =
        placeholdersOr(
                "deinit",
                "%prefix% %c1%%player% %c2%has stopped hashing their messages",
                target,
            ).toString()

    /**
     * The player argument is unused; the result depends only on what TextTransform.md5 returns for
     * the message text.
     */
    override fun transform(
        player: Player,
        message: String,
    ): String = TextTransform.md5(message)
}
