/*
 * Declares one callback that receives a Bukkit EntityResurrectEvent for implementing classes to
 * handle.
 */
package sn.inpr.ragebaitinator.listeners

import org.bukkit.event.entity.EntityResurrectEvent

interface EntityResurrectSubscriber {
    fun onEntityResurrect(event: EntityResurrectEvent)
}
