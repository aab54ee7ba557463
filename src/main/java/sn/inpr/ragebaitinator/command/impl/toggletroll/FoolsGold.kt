/*
 * Makes mining sometimes reveal fake diamond ore to one player. On a 15% chance per block break, a
 * small vein of stone or deepslate ahead of where they look is shown to them alone as diamond ore
 * through block-change packets. Each player's faked blocks sit in an insertion-ordered set in the
 * "fakes" field, created at init. That set keeps new veins apart and, once past 256 entries, drops
 * and restores the oldest. When the player is removed, every remaining fake is sent back as its
 * real block data.
 */
package sn.inpr.ragebaitinator.command.impl.toggletroll

import org.bukkit.Material
import org.bukkit.block.Block
import org.bukkit.block.BlockFace
import org.bukkit.command.CommandSender
import org.bukkit.event.block.BlockBreakEvent

import sn.inpr.ragebaitinator.command.def.Args
import sn.inpr.ragebaitinator.command.def.BaseToggleTroll
import sn.inpr.ragebaitinator.command.def.CommandInfo
import sn.inpr.ragebaitinator.command.def.RemoveReason
import sn.inpr.ragebaitinator.listeners.BlockBreakSubscriber
import sn.inpr.ragebaitinator.type.RbPlayer
import sn.inpr.ragebaitinator.type.rb
import sn.inpr.ragebaitinator.utility.MathUtil

@CommandInfo(
    name        = "foolsgold",
    description = "All that glitters is not diamond.",

    category    = CommandInfo.Category.ILLUSIONS,

    icon        = Material.DIAMOND_ORE,

    attributes  = [CommandInfo.Attribute.LOGOUT]
)
class FoolsGold: BaseToggleTroll(), BlockBreakSubscriber {
    private companion object {
        // the fields? in the target
        // fakes: LinkedHashSet<Block>

        const val CHANCE = 0.15
        const val MIN_DISTANCE = 4
        const val MIN_SPACING = 12.0
        const val MAX_DISTANCE = 8
        const val MAX_VEIN_SIZE = 5
        const val MAX_TRACKED = 256

        val ores = mapOf(
            Material.STONE to Material.DIAMOND_ORE,
            Material.DEEPSLATE to Material.DEEPSLATE_DIAMOND_ORE
        )

        val faces = listOf(
            BlockFace.UP,
            BlockFace.DOWN,
            BlockFace.NORTH,
            BlockFace.SOUTH,
            BlockFace.EAST,
            BlockFace.WEST
        )
    }

    override fun init(sender: CommandSender, target: RbPlayer, args: Args): String {
        setField(target, "fakes", LinkedHashSet<Block>())

        return placeholdersOr("init", "%prefix% %c1%%player% %c2%will now find fake diamonds while mining", target).toString()
    }

    override fun deinit(sender: CommandSender, target: RbPlayer): String {
        return placeholdersOr("deinit", "%prefix% %c1%%player% %c2%will no longer find fake diamonds", target).toString()
    }

    /**
     * Resends the server's real block data so the client shows the true block again; skipped when
     * the player is offline or in another world.
     */
    private fun restore(player: RbPlayer, block: Block) {
        if (
            !player.isOnline ||
            player.world != block.world
        ) return

        player.sendBlockChange(block.location, block.blockData)
    }

    override fun onRemovePlayer(player: RbPlayer, reason: RemoveReason) {
        // Restoring each tracked block undoes every fake the player can still see.
        val fakes = takeField<LinkedHashSet<Block>>(player, "fakes") ?: return
        fakes.forEach { restore(player, it) }
    }

    /**
     * Grows a vein from the centre by adding random face neighbours of random members that are
     * stone or deepslate and not already in it. It stops at the drawn size or after size*4
     * attempts; for example, size 4 allows 16 attempts, so the vein can end up smaller. The centre
     * itself is not checked here because the caller already checked it.
     */
    private fun vein(center: Block): List<Block> {
        val vein = mutableListOf(center)
        val size = MathUtil.random(2, MAX_VEIN_SIZE + 1)
        var attempts = size * 4

        while (attempts-- > 0 && vein.size < size) {
            val next = vein.random().getRelative(faces.random())

            if (!vein.contains(next) && next.type in ores) vein.add(next)
        }

        return vein
    }

    override fun onBlockBreak(event: BlockBreakEvent) {
        val player = event.player
        // Players without the field are not under this troll and are ignored.
        val fakes = getField<LinkedHashSet<Block>>(player, "fakes") ?: return
        if (event.isCancelled || !MathUtil.randomBool(CHANCE)) return

        val direction = player.eyeLocation.direction
        val world = event.block.world
        val origin = event.block.location.add(0.5, 0.5, 0.5)

        // Up to three random points along the look direction are tried; the first that passes
        // every check gets a vein and ends the handler.
        repeat(3) {
            val distance = MathUtil.random(MIN_DISTANCE.toDouble(), MAX_DISTANCE.toDouble())
            val target = origin.clone().add(direction.clone().multiply(distance))

            // Shifting by 4 turns block coordinates into chunk coordinates (x = 37 lies in chunk
            // 2), so a point in an unloaded chunk is skipped rather than touched.
            if (!world.isChunkLoaded(target.blockX shr 4, target.blockZ shr 4)) return@repeat

            val center = target.block

            if (center.type !in ores) return@repeat

            // Compares squared distances with 12*12 = 144, so a new vein must be at least 12
            // blocks from every tracked fake in the same world.
            val crowded = fakes.any {
                it.world == world &&
                it.location.distanceSquared(center.location) < MIN_SPACING * MIN_SPACING
            }

            if (crowded) return@repeat

            vein(center).forEach {
                val location = it.location
                // Picks the ore that matches the block's real material, so stone becomes diamond
                // ore and deepslate becomes deepslate diamond ore.
                val material = ores[it.type] ?: return@forEach

                player.sendBlockChange(location, material.createBlockData())
                fakes.add(it)
            }

            // The set keeps insertion order, so first() is the oldest fake, and it is restored as
            // it is dropped.
            while (fakes.size > MAX_TRACKED) {
                val block = fakes.first()
                fakes.remove(block)
                restore(player.rb, block)
            }

            return
        }
    }
}
