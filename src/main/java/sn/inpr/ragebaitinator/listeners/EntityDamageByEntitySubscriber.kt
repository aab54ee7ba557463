/*
 * Declares one callback that receives a Bukkit EntityDamageByEntityEvent for implementing classes
 * to handle.
 */
package sn.inpr.ragebaitinator.listeners

import org.bukkit.event.entity.EntityDamageByEntityEvent

interface EntityDamageByEntitySubscriber {
    fun onEntityDamageByEntity(event: EntityDamageByEntityEvent)
}
