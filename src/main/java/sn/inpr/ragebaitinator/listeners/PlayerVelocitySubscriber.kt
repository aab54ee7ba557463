/*
 * Declares one callback that receives a Bukkit PlayerVelocityEvent for implementing classes to
 * handle.
 */
package sn.inpr.ragebaitinator.listeners

import org.bukkit.event.player.PlayerVelocityEvent

interface PlayerVelocitySubscriber {
    fun onPlayerVelocity(event: PlayerVelocityEvent)
}
