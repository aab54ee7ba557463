/*
 * Declares one callback that receives a Bukkit PlayerBucketEmptyEvent for implementing classes to
 * handle.
 */
package sn.inpr.ragebaitinator.listeners

import org.bukkit.event.player.PlayerBucketEmptyEvent

interface PlayerBucketEmptySubscriber {
    fun onPlayerBucketEmpty(event: PlayerBucketEmptyEvent)
}
