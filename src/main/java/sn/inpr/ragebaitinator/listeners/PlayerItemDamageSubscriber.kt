/*
 * Declares one callback that receives a Bukkit PlayerItemDamageEvent for implementing classes to
 * handle.
 */
package sn.inpr.ragebaitinator.listeners

import org.bukkit.event.player.PlayerItemDamageEvent

interface PlayerItemDamageSubscriber {
    fun onPlayerItemDamage(event: PlayerItemDamageEvent)
}
