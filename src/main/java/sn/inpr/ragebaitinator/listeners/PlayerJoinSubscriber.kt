/*
 * Declares one callback that receives a Bukkit PlayerJoinEvent for implementing classes to handle.
 */
package sn.inpr.ragebaitinator.listeners

import org.bukkit.event.player.PlayerJoinEvent

interface PlayerJoinSubscriber {
    fun onPlayerJoin(event: PlayerJoinEvent)
}
