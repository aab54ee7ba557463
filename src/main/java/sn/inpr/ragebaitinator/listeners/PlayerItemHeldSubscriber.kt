/*
 * Declares one callback that receives a Bukkit PlayerItemHeldEvent for implementing classes to
 * handle.
 */
package sn.inpr.ragebaitinator.listeners

import org.bukkit.event.player.PlayerItemHeldEvent

interface PlayerItemHeldSubscriber {
    fun onPlayerItemHeld(event: PlayerItemHeldEvent)
}
