/*
 * Declares one callback that receives a Bukkit EntityExplodeEvent for implementing classes to
 * handle.
 */
package sn.inpr.ragebaitinator.listeners

import org.bukkit.event.entity.EntityExplodeEvent

interface EntityExplodeSubscriber {
    fun onEntityExplode(event: EntityExplodeEvent)
}
