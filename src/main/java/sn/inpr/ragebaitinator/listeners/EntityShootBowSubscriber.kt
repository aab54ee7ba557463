/*
 * Declares one callback that receives a Bukkit EntityShootBowEvent for implementing classes to
 * handle.
 */
package sn.inpr.ragebaitinator.listeners

import org.bukkit.event.entity.EntityShootBowEvent

interface EntityShootBowSubscriber {
    fun onEntityShootBow(event: EntityShootBowEvent)
}
