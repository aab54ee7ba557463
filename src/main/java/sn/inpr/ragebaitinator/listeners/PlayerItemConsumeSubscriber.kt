/*
 * Declares one callback that receives a Bukkit PlayerItemConsumeEvent for implementing classes to
 * handle.
 */
package sn.inpr.ragebaitinator.listeners

import org.bukkit.event.player.PlayerItemConsumeEvent

interface PlayerItemConsumeSubscriber {
    fun onPlayerItemConsume(event: PlayerItemConsumeEvent)
}
