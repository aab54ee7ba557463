/*
 * Chat troll whose transform upper-cases a message, e.g. "calm down" becomes "CALM DOWN"; init and
 * deinit only build the feedback text.
 */
package sn.inpr.ragebaitinator.command.impl.toggletroll

import org.bukkit.Material
import org.bukkit.command.CommandSender
import org.bukkit.entity.Player
import sn.inpr.ragebaitinator.command.def.Args
import sn.inpr.ragebaitinator.command.def.CommandInfo
import sn.inpr.ragebaitinator.command.def.common.BaseChatTroll
import sn.inpr.ragebaitinator.type.RbPlayer

@CommandInfo(
    name = "yell",
    description = "Also, all-caps is often read as YELLING! And yelling at someone is usually not very nice.",
    category = CommandInfo.Category.CHAT,
    icon = Material.GOAT_HORN,
    attributes = [CommandInfo.Attribute.LOGOUT],
    incompatible = ["stutter", "pirate", "haxorman", "uwu", "oink", "garble", "mock", "leet", "clap", "backwards", "censor"]
)
class Yell : BaseChatTroll() {
    override fun init(sender: CommandSender, target: RbPlayer, args: Args): String = placeholdersOr("init", "%prefix% %c1%%player% %c2%is now YELLING", target).toString()

    override fun deinit(sender: CommandSender, target: RbPlayer): String = placeholdersOr("deinit", "%prefix% %c1%%player% %c2%has calmed down and is no longer yelling", target).toString()

    /**
     * Kotlin's uppercase() uses the invariant locale, so the output does not depend on the
     * server's default locale.
     */
    override fun transform(player: Player, message: String): String = message.uppercase()
}
