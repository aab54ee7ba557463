/*
 * Declares one callback that receives a Bukkit EntityToggleGlideEvent for implementing classes to
 * handle.
 */
package sn.inpr.ragebaitinator.listeners

import org.bukkit.event.entity.EntityToggleGlideEvent

interface EntityToggleGlideSubscriber {
    fun onEntityToggleGlide(event: EntityToggleGlideEvent)
}
