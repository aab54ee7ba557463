/*
 * Declares one callback that receives a Bukkit InventoryDragEvent for implementing classes to
 * handle.
 */
package sn.inpr.ragebaitinator.listeners

import org.bukkit.event.inventory.InventoryDragEvent

interface InventoryDragSubscriber {
    fun onInventoryDrag(event: InventoryDragEvent)
}
