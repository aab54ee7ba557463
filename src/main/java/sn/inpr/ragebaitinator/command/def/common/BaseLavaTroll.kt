/*
 * Places temporary lava for tracked players. lavafy schedules a task that records the lava under
 * the player's rollback owner through Blocks, then schedules its release ten seconds later.
 */
package sn.inpr.ragebaitinator.command.def.common

import org.bukkit.Material
import org.bukkit.block.Block
import org.bukkit.entity.Player

import sn.inpr.ragebaitinator.Main
import sn.inpr.ragebaitinator.command.def.BaseToggleTroll
import sn.inpr.ragebaitinator.command.def.RemoveReason
import sn.inpr.ragebaitinator.database.Blocks
import sn.inpr.ragebaitinator.type.RbPlayer
import sn.inpr.ragebaitinator.type.rb

abstract class BaseLavaTroll : BaseToggleTroll() {
    
    private companion object {
        /**
         * 10 * 20 = 200 ticks, which is ten seconds at twenty ticks per second.
         */
        const val LAVA_LIFETIME_TICKS = 10 * 20L
    }
    
    fun addPersistentFlag(target: RbPlayer, persistent: Boolean) {
        if (persistent) addFlag(target, "persistent")
    }
    
    fun lavafy(player: RbPlayer, block: Block) {
        if (!hasPlayer(player)) return
        // Removal happens before the task is scheduled, so a second call on a non-persistent
        // player returns early at the hasPlayer check.
        if (!hasFlag(player, "persistent")) removePlayer(player)
        Main.runTask {
            val owner = rollbackOwner(player)
            Blocks.place(owner, listOf(block to Material.LAVA))
            Main.runTaskLater({ Blocks.release(owner, listOf(block)) }, LAVA_LIFETIME_TICKS)
        }
    }
    
    fun Player.lavafy(block: Block) = lavafy(this.rb, block)
    
    override fun onRemovePlayer(player: RbPlayer, reason: RemoveReason) {
        // Only logout and clear release all of the owner's blocks at once. Other reasons leave
        // release to the scheduled task.
        if (reason == RemoveReason.LOGOUT || reason == RemoveReason.CLEARED) Blocks.release(rollbackOwner(player))
    }
}
