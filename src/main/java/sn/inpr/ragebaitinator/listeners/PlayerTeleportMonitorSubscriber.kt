/*
 * Declares one callback that receives a Bukkit PlayerTeleportEvent for implementing classes to
 * handle.
 */
package sn.inpr.ragebaitinator.listeners

import org.bukkit.event.player.PlayerTeleportEvent

interface PlayerTeleportMonitorSubscriber {
    fun onPlayerTeleportMonitor(event: PlayerTeleportEvent)
}
