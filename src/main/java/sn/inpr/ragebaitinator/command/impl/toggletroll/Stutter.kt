/*
 * Chat troll whose own logic is only passing a targeted player's messages through
 * TextTransform.stutter; catching and replacing the chat is left to BaseChatTroll. The
 * incompatible list keeps it from being combined with the other text-rewriting trolls.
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
	name = "stutter",
	description = "W-w-what did you s-s-say?",
	category = CommandInfo.Category.CHAT,
	icon = Material.STRING,
	attributes = [CommandInfo.Attribute.LOGOUT],
	incompatible = ["haxorman", "uwu", "oink", "garble", "mock", "leet", "clap", "backwards", "yell", "censor", "pirate"]
)
class Stutter: BaseChatTroll()
{
	override fun init(sender: CommandSender, target: RbPlayer, args: Args): String =
		placeholdersOr("init", "%prefix% %c1%%player% %c2%is now s-s-stuttering", target).toString()
	
	override fun deinit(sender: CommandSender, target: RbPlayer): String =
		placeholdersOr("deinit", "%prefix% %c1%%player% %c2%can finally finish their sentences", target).toString()
	
	override fun transform(player: Player, message: String): String
	{
		return TextTransform.stutter(message)
	}
}
