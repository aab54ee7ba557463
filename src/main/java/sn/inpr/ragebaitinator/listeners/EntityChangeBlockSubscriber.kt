/*
 * Declares one callback that receives a Bukkit EntityChangeBlockEvent for implementing classes to
 * handle.
 */
package sn.inpr.ragebaitinator.listeners

import org.bukkit.event.entity.EntityChangeBlockEvent

interface EntityChangeBlockSubscriber {
    fun onEntityChangeBlock(event: EntityChangeBlockEvent)
}
