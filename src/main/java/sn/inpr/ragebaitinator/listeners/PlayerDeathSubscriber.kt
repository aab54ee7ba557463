/*
 * Declares one callback that receives a Bukkit PlayerDeathEvent for implementing classes to
 * handle.
 */
package sn.inpr.ragebaitinator.listeners

import org.bukkit.event.entity.PlayerDeathEvent

interface PlayerDeathSubscriber {
    fun onPlayerDeath(event: PlayerDeathEvent)
}
