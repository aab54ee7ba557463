/*
 * Declares one callback that receives a Bukkit EntityDeathEvent for implementing classes to
 * handle.
 */
package sn.inpr.ragebaitinator.listeners

import org.bukkit.event.entity.EntityDeathEvent

interface EntityDeathSubscriber {
    fun onEntityDeath(event: EntityDeathEvent)
}
