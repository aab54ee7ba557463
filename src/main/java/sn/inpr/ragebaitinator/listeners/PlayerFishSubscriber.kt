/*
 * Declares one callback that receives a Bukkit PlayerFishEvent for implementing classes to handle.
 */
package sn.inpr.ragebaitinator.listeners

import org.bukkit.event.player.PlayerFishEvent

interface PlayerFishSubscriber {
    fun onPlayerFish(event: PlayerFishEvent)
}
