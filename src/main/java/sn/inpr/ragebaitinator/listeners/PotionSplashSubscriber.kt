/*
 * Declares one callback that receives a Bukkit PotionSplashEvent for implementing classes to
 * handle.
 */
package sn.inpr.ragebaitinator.listeners

import org.bukkit.event.entity.PotionSplashEvent

interface PotionSplashSubscriber {
    fun onPotionSplash(event: PotionSplashEvent)
}
