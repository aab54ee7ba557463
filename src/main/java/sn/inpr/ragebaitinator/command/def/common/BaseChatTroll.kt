/*
 * Rewrites tracked players' chat messages through the subclass's transform as each asynchronous
 * chat event arrives.
 */
package sn.inpr.ragebaitinator.command.def.common

import org.bukkit.entity.Player
import org.bukkit.event.player.AsyncPlayerChatEvent

import sn.inpr.ragebaitinator.command.def.BaseToggleTroll
import sn.inpr.ragebaitinator.listeners.AsyncPlayerChatSubscriber

abstract class BaseChatTroll : BaseToggleTroll(), AsyncPlayerChatSubscriber {
    abstract fun transform(player: Player, message: String): String
    
    override fun onAsyncPlayerChat(event: AsyncPlayerChatEvent) {
        // Cancelled messages and untracked senders pass through unchanged.
        if (!event.isCancelled && hasPlayer(event.player)) event.message = transform(event.player, event.message)
    }
}
