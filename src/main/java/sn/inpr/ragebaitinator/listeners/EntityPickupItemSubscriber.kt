/*
 * Declares one callback that receives a Bukkit EntityPickupItemEvent for implementing classes to
 * handle.
 */
package sn.inpr.ragebaitinator.listeners

import org.bukkit.event.entity.EntityPickupItemEvent

interface EntityPickupItemSubscriber {
    fun onEntityPickupItem(event: EntityPickupItemEvent)
}
