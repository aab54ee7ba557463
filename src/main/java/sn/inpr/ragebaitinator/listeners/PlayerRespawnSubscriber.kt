/*
 * Declares one callback that receives a Bukkit PlayerRespawnEvent for implementing classes to
 * handle.
 */
package sn.inpr.ragebaitinator.listeners

import org.bukkit.event.player.PlayerRespawnEvent

interface PlayerRespawnSubscriber {
    fun onPlayerRespawn(event: PlayerRespawnEvent)
}
