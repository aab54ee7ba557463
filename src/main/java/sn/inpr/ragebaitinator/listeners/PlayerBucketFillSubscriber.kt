/*
 * Declares one callback that receives a Bukkit PlayerBucketFillEvent for implementing classes to
 * handle.
 */
package sn.inpr.ragebaitinator.listeners

import org.bukkit.event.player.PlayerBucketFillEvent

interface PlayerBucketFillSubscriber {
    fun onPlayerBucketFill(event: PlayerBucketFillEvent)
}
