/*
 * Declares one callback that receives a Bukkit FurnaceStartSmeltEvent for implementing classes to
 * handle.
 */
package sn.inpr.ragebaitinator.listeners

import org.bukkit.event.inventory.FurnaceStartSmeltEvent

interface FurnaceStartSmeltSubscriber {
    fun onFurnaceStartSmelt(event: FurnaceStartSmeltEvent)
}
