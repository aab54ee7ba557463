package sn.inpr.ragebaitinator.command.impl.toggletroll

import java.util.UUID
import java.util.concurrent.ConcurrentHashMap

import org.bukkit.Material
import org.bukkit.block.Block
import org.bukkit.block.Furnace
import org.bukkit.command.CommandSender
import org.bukkit.entity.Player
import org.bukkit.event.inventory.FurnaceStartSmeltEvent
import org.bukkit.event.inventory.InventoryClickEvent

import sn.inpr.ragebaitinator.command.def.Args
import sn.inpr.ragebaitinator.command.def.BaseToggleTroll
import sn.inpr.ragebaitinator.command.def.CommandInfo
import sn.inpr.ragebaitinator.command.def.RemoveReason
import sn.inpr.ragebaitinator.listeners.FurnaceStartSmeltSubscriber
import sn.inpr.ragebaitinator.listeners.InventoryClickSubscriber
import sn.inpr.ragebaitinator.type.RbPlayer

/**
 * Every furnace the target interacts with cooks forever (a near-infinite total cook time).
 * A furnace opened by a player who isn't targeted is released again; on remove we
 * restore the original cook time on every furnace the player owned and clear ownership.
 */
@CommandInfo(
    name = "slowcooker",
    description = "A watched pot never boils. Makes the furnaces a player uses take forever to cook.",
    category = CommandInfo.Category.WORLD,
    icon = Material.FURNACE,
    attributes = [CommandInfo.Attribute.LOGOUT],
)
class SlowCooker : BaseToggleTroll(), InventoryClickSubscriber, FurnaceStartSmeltSubscriber {
    // Furnace block -> UUID of the player who last interacted with it (per-furnace, last-touch)
    private val owners = ConcurrentHashMap<Block, UUID>()

    // Furnace block -> the furnace's original total cook time, to undo on remove
    private val originals = ConcurrentHashMap<Block, Int>()

    override fun init(sender: CommandSender, target: RbPlayer, args: Args) =
        placeholdersOr("init", "%prefix% %c2%The furnaces %c1%%player% %c2%uses will now take forever to cook", target).toString()

    override fun deinit(sender: CommandSender, target: RbPlayer) =
        placeholdersOr("deinit", "%prefix% %c2%The furnaces %c1%%player% %c2%uses cook normally again", target).toString()

    override fun onRemovePlayer(player: RbPlayer, reason: RemoveReason) {
        // Iterates over a snapshot, so entries can be removed while looping.
        for ((block, owner) in owners.entries.toList()) {
            if (owner != player.uuid) continue
            owners.remove(block)
            release(block)
        }
    }

    private fun release(block: Block) {
        // With no recorded original, the furnace never started smelting while owned, so there is
        // nothing to restore.
        val original = originals.remove(block) ?: return
        // If the block is no longer a furnace, its original is still dropped from the map.
        val furnace = block.state as? Furnace ?: return
        furnace.cookTimeTotal = original
        furnace.update()
    }

    override fun onInventoryClick(event: InventoryClickEvent) {
        val player = event.whoClicked as? Player ?: return
        val furnace = event.view.topInventory.holder as? Furnace ?: return
        val block = furnace.block
        // The last click wins. A click by a non-target takes the furnace back and restores its
        // cook time.
        if (hasPlayer(player)) {
            owners[block] = player.uniqueId
        } else if (owners.remove(block) != null) {
            release(block)
        }
    }

    override fun onFurnaceStartSmelt(event: FurnaceStartSmeltEvent) {
        // Only furnaces with a current owner are slowed. Released furnaces smelt normally.
        if (!owners.containsKey(event.block)) return
        // The original is recorded each time smelting starts, replacing any earlier value.
        originals[event.block] = event.totalCookTime
        event.totalCookTime = SLOW_COOK_TIME
    }

    private companion object {
        // 24 hours worth of ticks at 20 TPS, effectively never finishing.
        const val SLOW_COOK_TIME = 20 * 60 * 60 * 24
    }
}
