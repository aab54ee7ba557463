/*
 * Declares one callback that receives a Bukkit PlayerBedEnterEvent for implementing classes to
 * handle.
 */
package sn.inpr.ragebaitinator.listeners

import org.bukkit.event.player.PlayerBedEnterEvent

interface PlayerBedEnterSubscriber {
    fun onPlayerBedEnter(event: PlayerBedEnterEvent)
}
