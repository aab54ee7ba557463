/*
 * Hides a toggled player's chat from everyone else while still showing it to them. On each async
 * chat event from a player the toggle holds, every recipient except the sender is removed. init
 * and deinit only return status messages, built from the "init"/"deinit" placeholders or their
 * default texts.
 */
package sn.inpr.ragebaitinator.command.impl.toggletroll

import org.bukkit.Material
import org.bukkit.command.CommandSender
import org.bukkit.event.player.AsyncPlayerChatEvent

import sn.inpr.ragebaitinator.command.def.Args
import sn.inpr.ragebaitinator.command.def.BaseToggleTroll
import sn.inpr.ragebaitinator.command.def.CommandInfo
import sn.inpr.ragebaitinator.listeners.AsyncPlayerChatSubscriber
import sn.inpr.ragebaitinator.type.RbPlayer

@CommandInfo(
	name = "shadowmute",
	description = "Talking to yourself is the first sign.",
	icon = Material.NOTE_BLOCK,
	category = CommandInfo.Category.CHAT,
	attributes = [CommandInfo.Attribute.LOGOUT]
)
class ShadowMute : BaseToggleTroll(), AsyncPlayerChatSubscriber {
	override fun init(sender: CommandSender, target: RbPlayer, args: Args): String {
		return placeholdersOr("init", "%prefix% %c1%%player% %c2%is now talking to themselves", target).toString()
	}
	override fun deinit(sender: CommandSender, target: RbPlayer): String {
		return placeholdersOr("deinit", "%prefix% %c1%%player% %c2%can be heard by others again", target).toString()
	}

	/**
	 * Cancelled events and senders without the toggle pass through untouched. For example, if five
	 * players would receive the message, the recipient set shrinks to the sender alone.
	 */
	override fun onAsyncPlayerChat(event: AsyncPlayerChatEvent) {
		// The sender is left as the only recipient of their own message
		event.takeUnless { it.isCancelled || !hasPlayer(event.player) }
			?.recipients?.removeIf { it != event.player }
	}
}
