/*
 * A chat troll that rewrites the target's messages into alternating-case text through
 * TextTransform.mock, called by the base class as transform. init and deinit only build the
 * announcement text. The incompatible list keeps it from stacking with the other message rewrites.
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
    name = "mock",
    description = "iMiTaTiOn Is ThE sInCeReSt FoRm Of FlAtTeRy",
    category = CommandInfo.Category.CHAT,
    icon = Material.SPONGE,
    attributes = [ CommandInfo.Attribute.LOGOUT ],
    incompatible = [
        "stutter",
        "pirate",
        "haxorman",
        "uwu",
        "oink",
        "garble",
        "leet",
        "clap",
        "backwards",
        "yell",
        "censor",
    ]
)
class Mock : BaseChatTroll() {
    override fun init(sender: CommandSender, target: RbPlayer, args: Args): String {
        return placeholdersOr("init", "%prefix% %c1%%player% %c2%is now TaLkInG vErY oBnOxIoUsLy", target)
            .toString()
    }

    override fun deinit(sender: CommandSender, target: RbPlayer): String {
        return placeholdersOr("deinit", "%prefix% %c1%%player% %c2%has now stopped whatever that was", target)
            .toString()
    }

    /**
     * The player argument is not used; the result depends only on the message text.
     */
    override fun transform(player: Player, message: String) = TextTransform.mock(message)
}
