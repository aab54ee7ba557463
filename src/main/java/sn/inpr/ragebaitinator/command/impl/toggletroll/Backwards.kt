/*
 * Makes a player's chat come out reversed while the toggle is on. transform returns the message
 * text reversed, and init and deinit only return announcement messages built from placeholders.
 */
package sn.inpr.ragebaitinator.command.impl.toggletroll

import org.bukkit.Material
import org.bukkit.command.CommandSender
import org.bukkit.entity.Player

import sn.inpr.ragebaitinator.command.def.Args
import sn.inpr.ragebaitinator.command.def.CommandInfo
import sn.inpr.ragebaitinator.command.def.CommandInfo.Attribute
import sn.inpr.ragebaitinator.command.def.CommandInfo.Category
import sn.inpr.ragebaitinator.command.def.common.BaseChatTroll
import sn.inpr.ragebaitinator.type.RbPlayer

/**
 * Lists the other chat trolls that this one declares incompatible.
 */
@CommandInfo(name = "backwards", description = "ynnuf era segassem sdrawkcab ah hA", category = Category.CHAT, icon = Material.ARROW, attributes = [ Attribute.LOGOUT ], incompatible = [ "stutter", "pirate", "haxorman", "uwu", "oink", "garble", "mock", "leet", "clap", "yell", "censor" ])
class Backwards: BaseChatTroll() {
    override fun init(sender: CommandSender, target: RbPlayer, args: Args): String {
        return placeholdersOr("init", "%prefix% %c1%%player% %c2%is now speaking backwards", target).toString()
    }

    override fun deinit(sender: CommandSender, target: RbPlayer): String {
        return placeholdersOr("deinit", "%prefix% %c1%%player% %c2%is no longer speaking backwards", target).toString()
    }

    /**
     * Reverses the whole string character by character, e.g. "hello there" becomes "ereht olleh";
     * an empty message stays empty.
     */
    override fun transform(player: Player, message: String): String {
        return message.reversed()
    }
}
