/*
 * Declares one callback that receives a Bukkit PlayerToggleSneakEvent for implementing classes to
 * handle.
 */
package sn.inpr.ragebaitinator.listeners

import org.bukkit.event.player.PlayerToggleSneakEvent

interface PlayerToggleSneakSubscriber {
    fun onPlayerToggleSneak(event: PlayerToggleSneakEvent)
}
