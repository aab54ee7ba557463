/*
 * Declares one callback that receives a Bukkit PlayerDropItemEvent for implementing classes to
 * handle.
 */
package sn.inpr.ragebaitinator.listeners

import org.bukkit.event.player.PlayerDropItemEvent

interface PlayerDropItemSubscriber {
    fun onPlayerDropItem(event: PlayerDropItemEvent)
}
