/*
 * Declares one callback that receives a Bukkit PlayerQuitEvent for implementing classes to handle.
 */
package sn.inpr.ragebaitinator.listeners

import org.bukkit.event.player.PlayerQuitEvent

interface PlayerQuitSubscriber {
    fun onPlayerQuit(event: PlayerQuitEvent)
}
