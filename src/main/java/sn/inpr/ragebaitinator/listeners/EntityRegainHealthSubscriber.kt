/*
 * Declares one callback that receives a Bukkit EntityRegainHealthEvent for implementing classes to
 * handle.
 */
package sn.inpr.ragebaitinator.listeners

import org.bukkit.event.entity.EntityRegainHealthEvent

interface EntityRegainHealthSubscriber {
    fun onEntityRegainHealth(event: EntityRegainHealthEvent)
}
