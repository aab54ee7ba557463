/*
 * Turns on a chat troll that rewrites every chat message the target sends into leetspeak and
 * returns a message when the troll starts and when it stops. The incompatible list names the other
 * chat trolls that also rewrite text.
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
import sn.inpr.ragebaitinator.utility.TextTransform

@CommandInfo(
  name = "leet",
  description = "1337",
  category = Category.CHAT,
  icon = Material.CHAIN_COMMAND_BLOCK,
  attributes = [ Attribute.LOGOUT ],
  incompatible = [ "stutter", "pirate", "haxorman", "uwu", "oink", "garble", "mock", "clap", "backwards", "yell", "censor" ]
)
class Leet : BaseChatTroll() {

  override fun init(sender: CommandSender, target: RbPlayer, args: Args): String {
    return placeholdersOr(
      "init",
      "%prefix% %c1%%player% %c2%is now speaking 1337",
      target
    ).toString()
  }

  override fun deinit(sender: CommandSender, target: RbPlayer): String {
    return placeholdersOr(
      "deinit",
      "%prefix% %c1%%player% %c2%is no longer speaking leetspeak",
      target
    ).toString()
  }

  /**
   * The player is ignored, and the whole message comes back as rewritten by TextTransform.leet.
   */
  override fun transform(player: Player, message: String): String {
    return TextTransform.leet(message)
  }

}
