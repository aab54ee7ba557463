/*
 * Declares one callback that receives a Bukkit AsyncPlayerChatEvent for implementing classes to
 * handle.
 */
package sn.inpr.ragebaitinator.listeners

import org.bukkit.event.player.AsyncPlayerChatEvent

interface AsyncPlayerChatSubscriber {
    fun onAsyncPlayerChat(event: AsyncPlayerChatEvent)
}
