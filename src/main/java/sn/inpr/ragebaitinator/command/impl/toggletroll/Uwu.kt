/*
 * Passes a targeted player's chat through TextTransform.uwu, using a per-player chance stored by
 * init. transform overrides the BaseChatTroll hook and reads that chance back, falling back to 0.5
 * when none is stored. The incompatible list names the other chat trolls that also rewrite
 * messages, so none of them can be combined with this one.
 */
package sn.inpr.ragebaitinator.command.impl.toggletroll

import org.bukkit.Material
import org.bukkit.command.CommandSender
import org.bukkit.entity.Player

import sn.inpr.ragebaitinator.command.def.Args
import sn.inpr.ragebaitinator.command.def.CommandInfo
import sn.inpr.ragebaitinator.command.def.Param
import sn.inpr.ragebaitinator.command.def.Parameter
import sn.inpr.ragebaitinator.command.def.common.BaseChatTroll
import sn.inpr.ragebaitinator.type.RbPlayer
import sn.inpr.ragebaitinator.type.rb
import sn.inpr.ragebaitinator.utility.TextTransform

@CommandInfo(
        name = "uwu",
        description = "OwO what's this? Makes a player talk in UwUspeak.",
        category = CommandInfo.Category.CHAT,
        icon = Material.PINK_DYE,
        attributes = [CommandInfo.Attribute.LOGOUT],
        incompatible = [
            "stutter", "pirate", "haxorman", "oink", "garble",
            "mock", "leet", "clap", "backwards", "yell", "censor",
        ]
)
class Uwu : BaseChatTroll() {
    /**
     * init stores this value under "chance", and each message hands it to TextTransform.uwu as the
     * probability for every sentence ending.
     */
    private val chance: Param<Double> = param<Double>("Chance",
            "The chance (0 to 1) of each sentence ending in a tilde or an UwU.",
            range = 0.0..1.0, default = 0.5
    )

    override val syntax: List<Parameter<*>> = withTarget(chance)

    override fun init(sender: CommandSender, target: RbPlayer, args: Args): String {
        setField(target, "chance", args[chance])
        return placeholdersOr("init",
                "%prefix% %c1%%player% %c2%is now speaking in UwUspeak",
                target
        ).toString()
    }

    override fun deinit(sender: CommandSender, target: RbPlayer): String {
        return placeholdersOr("deinit",
                "%prefix% %c1%%player% %c2%can speak like a normal person again",
                target
        ).toString()
    }

    override fun transform(player: Player, message: String): String {
        // The 0.5 fallback matches the param default and applies when the field was never set for
        // this player.
        return TextTransform.uwu(message, (rawField(player.rb, "chance") as Double?) ?: 0.5)
    }
}
