/*
 * Declares one callback that receives a Bukkit PlayerExpChangeEvent for implementing classes to
 * handle.
 */
package sn.inpr.ragebaitinator.listeners

import org.bukkit.event.player.PlayerExpChangeEvent

interface PlayerExpChangeSubscriber {
    fun onPlayerExpChange(event: PlayerExpChangeEvent)
}
