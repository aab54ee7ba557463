/*
 * Declares one callback that receives a Bukkit BlockPlaceEvent for implementing classes to handle.
 */
package sn.inpr.ragebaitinator.listeners

import org.bukkit.event.block.BlockPlaceEvent

interface BlockPlaceSubscriber {
    fun onBlockPlace(event: BlockPlaceEvent)
}
