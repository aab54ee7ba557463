/*
 * Declares one callback that receives a Bukkit PlayerCommandPreprocessEvent for implementing
 * classes to handle.
 */
package sn.inpr.ragebaitinator.listeners

import org.bukkit.event.player.PlayerCommandPreprocessEvent

interface PlayerCommandPreprocessSubscriber {
    fun onPlayerCommandPreprocess(event: PlayerCommandPreprocessEvent)
}
