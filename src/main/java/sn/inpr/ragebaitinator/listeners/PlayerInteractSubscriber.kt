/*
 * Declares one callback that receives a Bukkit PlayerInteractEvent for implementing classes to
 * handle.
 */
package sn.inpr.ragebaitinator.listeners

import org.bukkit.event.player.PlayerInteractEvent

interface PlayerInteractSubscriber {
    fun onPlayerInteract(event: PlayerInteractEvent)
}
