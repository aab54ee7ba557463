/*
 * Declares one callback that receives a Bukkit InventoryClickEvent for implementing classes to
 * handle.
 */
package sn.inpr.ragebaitinator.listeners

import org.bukkit.event.inventory.InventoryClickEvent

interface InventoryClickSubscriber {
    fun onInventoryClick(event: InventoryClickEvent)
}
