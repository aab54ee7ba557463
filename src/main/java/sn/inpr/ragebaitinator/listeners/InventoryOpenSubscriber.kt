/*
 * Declares one callback that receives a Bukkit InventoryOpenEvent for implementing classes to
 * handle.
 */
package sn.inpr.ragebaitinator.listeners

import org.bukkit.event.inventory.InventoryOpenEvent

interface InventoryOpenSubscriber {
    fun onInventoryOpen(event: InventoryOpenEvent)
}
