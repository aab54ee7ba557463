/*
 * Gives each targeted player a trail of fake gold blocks under their feet, sent as client-side
 * block changes. Changes go to that player alone or to everyone in the world, depending on the
 * local flag. init must store an empty trail first, because onPlayerMove ignores players without
 * one. The trail keeps insertion order so the oldest block can be reverted once it grows too
 * large. Removing the player reverts every block still in the trail.
 */
package sn.inpr.ragebaitinator.command.impl.toggletroll

import org.bukkit.Material
import org.bukkit.block.Block
import org.bukkit.block.TileState
import org.bukkit.command.CommandSender
import org.bukkit.event.player.PlayerMoveEvent
import sn.inpr.ragebaitinator.command.def.Args
import sn.inpr.ragebaitinator.command.def.BaseToggleTroll
import sn.inpr.ragebaitinator.command.def.CommandInfo
import sn.inpr.ragebaitinator.command.def.Param
import sn.inpr.ragebaitinator.command.def.RemoveReason
import sn.inpr.ragebaitinator.listeners.PlayerMoveSubscriber
import sn.inpr.ragebaitinator.type.RbPlayer
import sn.inpr.ragebaitinator.type.rb
import java.util.LinkedHashSet
import kotlin.math.floor

@CommandInfo(
    name = "midas",
    description = "Everything they touch turns to gold. Well, the floor does.",
    category = CommandInfo.Category.ILLUSIONS,
    icon = Material.GOLD_BLOCK,
    attributes = [ CommandInfo.Attribute.LOGOUT ]
)
class Midas : BaseToggleTroll(), PlayerMoveSubscriber {
    private val local = Param(
        Boolean::class,
        "Local",
        "Whether this should only be visible to the player.",
        default = true
    )

    override val syntax = withTarget(local)

    private companion object {
        @Deprecated("Caps the block trail size to something that won't pin the memory usage.")
        const val MAX_TRAIL = 65536 / 64
    }

    private val gold = Material.GOLD_BLOCK.createBlockData()

    override fun init(sender: CommandSender, target: RbPlayer, args: Args): String {
        if (args[local])
            addFlag(target, "local")
        // The linked set keeps insertion order, which makes first() the oldest block for eviction.
        setField(target, "trail", linkedSetOf<Block>())

        return placeholdersOr("init", "%prefix% %c2%The ground beneath %c1%%player% %c2%now turns to gold", target)
            .toString()
    }

    override fun deinit(sender: CommandSender, target: RbPlayer): String {
        return placeholdersOr("deinit", "%prefix% %c2%The ground beneath %c1%%player% %c2%is no longer turning to gold", target)
            .toString()
    }

    /**
     * Resends the block's real data to every player in its world, which undoes the fake gold
     * wherever it was shown.
     */
    private fun restore(block: Block) {
        val data = block.blockData
        block.world.players.forEach { it.sendBlockChange(block.location, data) }
    }

    override fun onRemovePlayer(player: RbPlayer, reason: RemoveReason) {
        takeField<LinkedHashSet<Block>>(player, "trail")?.let {
            for (block in it)
                restore(block)
        }
    }

    override fun onPlayerMove(event: PlayerMoveEvent) {
        val player = event.player
        if (!hasPlayer(player))
            return
        val loc = event.to ?: return
        val world = loc.world ?: return
        val trail = getField<LinkedHashSet<Block>>(player, "trail") ?: return
        // Subtracting 0.1 before flooring picks the block under the feet: y = 64.0 gives
        // floor(63.9) = 63.
        val block = world.getBlockAt(loc.blockX, floor(loc.y - 0.1).toInt(), loc.blockZ)

        val lastChecked = getField<Block>(player, "lastChecked")
        setField(player, "lastChecked", block)

        // Small moves within the same block end here, so each block is checked only once per
        // visit.
        if (lastChecked == block)
            return

        // Only solid blocks not already in the trail, and without tile state, are faked.
        if (block !in trail && block.type.isSolid && block.state !is TileState) {
            trail.add(block)
            (if (hasFlag(player, "local")) listOf(player) else world.players)
                .forEach { it.sendBlockChange(block.location, gold) }
            // The trail is capped by removing the oldest entry and sending its real data back.
            if (trail.size > MAX_TRAIL) {
                val old = trail.first()
                trail.remove(old)
                restore(old)
            }
        }
    }
}
