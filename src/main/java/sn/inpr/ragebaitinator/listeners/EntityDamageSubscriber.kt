/*
 * Declares one callback that receives a Bukkit EntityDamageEvent for implementing classes to
 * handle.
 */
package sn.inpr.ragebaitinator.listeners

import org.bukkit.event.entity.EntityDamageEvent

interface EntityDamageSubscriber {
    fun onEntityDamage(event: EntityDamageEvent)
}
