package sn.inpr.ragebaitinator.command.impl.toggletroll

import java.util.ArrayDeque

import org.bukkit.GameMode
import org.bukkit.Material
import org.bukkit.block.Block
import org.bukkit.block.TileState
import org.bukkit.block.data.BlockData
import org.bukkit.command.CommandSender
import org.bukkit.entity.ExperienceOrb
import org.bukkit.entity.Player
import org.bukkit.event.block.BlockBreakEvent
import org.bukkit.event.block.BlockPlaceEvent
import org.bukkit.inventory.ItemStack

import sn.inpr.ragebaitinator.command.def.Args
import sn.inpr.ragebaitinator.command.def.BaseToggleTroll
import sn.inpr.ragebaitinator.command.def.CommandInfo
import sn.inpr.ragebaitinator.command.def.Param
import sn.inpr.ragebaitinator.command.def.RemoveReason
import sn.inpr.ragebaitinator.listeners.BlockBreakSubscriber
import sn.inpr.ragebaitinator.listeners.BlockPlaceSubscriber
import sn.inpr.ragebaitinator.type.RbPlayer

@CommandInfo(
    name = "slowundo",
    description = "Gradually undoes the block changes a player makes.",
    category = CommandInfo.Category.WORLD,
    icon = Material.CLOCK,
    attributes = [CommandInfo.Attribute.LOGOUT],
)
class SlowUndo : BaseToggleTroll(), BlockBreakSubscriber, BlockPlaceSubscriber {

    private data class Change(
        val block: Block,
        val previous: BlockData,
        val placed: Material?,
        val drops: Collection<ItemStack> = emptyList(),
        val exp: Int = 0,
    )

    private val interval = Param(
        Int::class, "Interval", "The amount of ticks between each undone block change.",
        default = 40, range = 1..1200
    )
    override val syntax = withTarget(interval)

    override fun init(sender: CommandSender, target: RbPlayer, args: Args): String {
        /**
         * The interval is in ticks and limited to 1..1200, so the default of 40 undoes one change
         * every 2 seconds at 20 ticks per second.
         */
        val interval = (args[interval]).toLong()
        val queue = ArrayDeque<Change>()
        setField(target, "pending", queue)

        /**
         * Each run undoes only the oldest change. An empty queue makes the run do nothing.
         */
        setTaskTimer(target, { queue.pollFirst()?.let(::undo) }, interval, interval)

        return placeholdersOr(
            "init", "%prefix% %c1%%player%%c2%'s block changes will now be slowly undone", target
        ).toString()
    }

    override fun deinit(sender: CommandSender, target: RbPlayer): String {
        return placeholdersOr(
            "deinit", "%prefix% %c1%%player%%c2%'s block changes are no longer being undone", target
        ).toString()
    }

    override fun onRemovePlayer(player: RbPlayer, reason: RemoveReason) {
        // Changes still queued on removal are never undone. Broken blocks only get their held
        // drops and experience handed out, and placed blocks stay where they are.
        val queue = takeField<ArrayDeque<Change>>(player, "pending") ?: return
        queue.forEach(::release)
    }

    /**
     * Hands out the recorded drops and experience of a broken block at its location,
     * as the block itself is not put back.
     */
    private fun release(change: Change) {
        val block = change.block
        if (change.placed != null) return
        // An unloaded chunk is loaded first, so the held drops of this change are not lost.
        if (!block.world.isChunkLoaded(block.x shr 4, block.z shr 4)) block.chunk.load()

        val at = block.location.add(0.5, 0.5, 0.5)
        for (stack in change.drops) block.world.dropItemNaturally(at, stack)
        if (change.exp > 0) {
            block.world.spawn(at, ExperienceOrb::class.java) { orb -> orb.experience = change.exp }
        }
    }

    private fun undo(change: Change) {
        val block = change.block
        // The change has already been taken off the queue, so an unloaded chunk is loaded for it
        // rather than the change being dropped.
        if (!block.world.isChunkLoaded(block.x shr 4, block.z shr 4)) block.chunk.load()

        if (change.placed != null) {
            // placed: restoring it is only right while it is still exactly what they put down
            if (block.type == change.placed) block.setBlockData(change.previous, true)
        } else {
            // broken: put it back only if nothing has taken the place
            if (block.isEmpty || block.isLiquid) block.setBlockData(change.previous, false)
            else release(change)
        }
    }

    // past MAX_PENDING the oldest change is undone at once instead of waiting its turn
    private fun track(player: Player, change: Change) {
        val queue = getField<ArrayDeque<Change>>(player, "pending") ?: return
        queue.addLast(change)
        // This caps the queue at MAX_PENDING. The 513th change forces the oldest one through right
        // away.
        if (queue.size > MAX_PENDING) undo(queue.pollFirst())
    }

    override fun onBlockBreak(event: BlockBreakEvent) {
        if (event.isCancelled) return
        val player = event.player
        if (!hasPlayer(player)) return

        val state = event.block.state

        // Tile states are left alone because BlockData carries none of their contents, so a
        // restore would bring back an empty block.
        if (state is TileState) return

        // the drops are worked out now, with the tool in hand, and handed out later
        // only if the block is not restored
        val drops = if (player.gameMode == GameMode.SURVIVAL || player.gameMode == GameMode.ADVENTURE) {
            event.block.getDrops(player.inventory.itemInMainHand, player)
        } else {
            emptyList()
        }

        // The block data is read before the break takes effect, so it still describes the block
        // being broken.
        track(player, Change(event.block, event.block.blockData, null, drops, event.expToDrop))
        // The normal drops and experience are suppressed because the Change now holds them.
        // Otherwise a restored block would also have paid out.
        event.isDropItems = false
        event.expToDrop = 0
    }

    override fun onBlockPlace(event: BlockPlaceEvent) {
        if (event.isCancelled) return
        val player = event.player
        if (!hasPlayer(player)) return
        if (event.blockPlaced.state is TileState) return
        // The replaced state is recorded, not air, so undoing a block placed into water brings the
        // water back.
        track(player, Change(event.blockPlaced, event.blockReplacedState.blockData, event.blockPlaced.type))
    }

    private companion object {
        const val MAX_PENDING = 512
    }
}
