/*
 * Declares one callback that receives a Bukkit PlayerMoveEvent for implementing classes to handle.
 */
package sn.inpr.ragebaitinator.listeners

import org.bukkit.event.player.PlayerMoveEvent

interface PlayerMoveSubscriber {
    fun onPlayerMove(event: PlayerMoveEvent)
}
