/*
 * Censors a chosen fraction of a target's chat words. init stores the Chance argument in the
 * target's "chance" field. transform reads that field back for each message and passes the text
 * and chance to TextTransform.censor. The incompatible list names the other message-rewriting
 * trolls.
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
    name = "censor",
    description = "###############",
    category = CommandInfo.Category.CHAT,
    icon = Material.BLACK_DYE,
    attributes = [CommandInfo.Attribute.LOGOUT],
    incompatible = ["stutter", "pirate", "haxorman", "uwu", "oink", "garble", "mock", "leet", "clap", "backwards", "yell"]
)
class Censor : BaseChatTroll() {

    /**
     * The accepted range is 0.0 to 1.0, with 0.3 as the default.
     */
    private val chance = param<Double>(
        "Chance",
        "The chance (0 to 1) of each word being censored.",
        0.3,
        0.0..1.0
    )

    override val syntax = withTarget(chance)

    override fun init(sender: CommandSender, target: RbPlayer, args: Args): String {
        setField(target, "chance", args[chance])
        return placeholdersOr("init", "%prefix% %c1%%player% %c2%is now being censored", target).toString()
    }

    override fun deinit(sender: CommandSender, target: RbPlayer): String {
        return placeholdersOr("deinit", "%prefix% %c1%%player% %c2%is no longer being censored", target).toString()
    }

    override fun transform(player: Player, message: String): String {
        // If the field is missing, this falls back to 0.3, the same value as the parameter
        // default.
        val chance = getField<Double>(player, "chance") ?: 0.3
        return TextTransform.censor(message, chance)
    }

}
