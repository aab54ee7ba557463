/*
 * Declares one callback that receives a Bukkit InventoryCloseEvent for implementing classes to
 * handle.
 */
package sn.inpr.ragebaitinator.listeners

import org.bukkit.event.inventory.InventoryCloseEvent

interface InventoryCloseSubscriber {
    fun onInventoryClose(event: InventoryCloseEvent)
}
