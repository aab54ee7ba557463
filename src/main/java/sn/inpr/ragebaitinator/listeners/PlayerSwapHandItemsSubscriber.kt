/*
 * Declares one callback that receives a Bukkit PlayerSwapHandItemsEvent for implementing classes
 * to handle.
 */
package sn.inpr.ragebaitinator.listeners

import org.bukkit.event.player.PlayerSwapHandItemsEvent

interface PlayerSwapHandItemsSubscriber {
    fun onPlayerSwapHandItems(event: PlayerSwapHandItemsEvent)
}
