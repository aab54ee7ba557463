/*
 * Declares one callback that receives a Bukkit BlockBreakEvent for implementing classes to handle.
 */
package sn.inpr.ragebaitinator.listeners

import org.bukkit.event.block.BlockBreakEvent

interface BlockBreakSubscriber {
    fun onBlockBreak(event: BlockBreakEvent)
}
