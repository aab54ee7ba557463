/*
 * Puts out light blocks that a tracked player places, after a random delay. init stores the
 * per-player maximum in the "seconds" field, and each placement reads it back. The place
 * subscriber filters torches, candles and campfires by material name, then schedules snuff for
 * between one second and that maximum later. snuff breaks torches, turns candles and campfires
 * unlit through their Lightable data, then shows smoke and plays an extinguish sound.
 */
package sn.inpr.ragebaitinator.command.impl.toggletroll

import org.bukkit.Material
import org.bukkit.Particle
import org.bukkit.Sound
import org.bukkit.block.Block
import org.bukkit.block.data.Lightable
import org.bukkit.command.CommandSender
import org.bukkit.event.block.BlockPlaceEvent

import sn.inpr.ragebaitinator.Main
import sn.inpr.ragebaitinator.command.def.Args
import sn.inpr.ragebaitinator.command.def.BaseToggleTroll
import sn.inpr.ragebaitinator.command.def.CommandInfo
import sn.inpr.ragebaitinator.command.def.Param
import sn.inpr.ragebaitinator.listeners.BlockPlaceSubscriber
import sn.inpr.ragebaitinator.type.RbPlayer
import sn.inpr.ragebaitinator.utility.MathUtil

@CommandInfo(
    name = "snuff",
    description = "Torches have to go out eventually!",
    category = CommandInfo.Category.WORLD,
    icon = Material.TORCH,
    attributes = [CommandInfo.Attribute.LOGOUT],
)
class Snuff : BaseToggleTroll(), BlockPlaceSubscriber {

    private val seconds = Param(
        Int::class, "Seconds",
        "The longest a light lasts. It goes out after somewhere between one second and this (min 2, max 300).",
        default = 8, range = 2..300
    )
    override val syntax = withTarget(seconds)

    override fun init(sender: CommandSender, target: RbPlayer, args: Args): String {
        setField(target, "seconds", args[seconds])
        return placeholdersOr("init", "%prefix% %c1%%player%'s %c2%lights will now go out", target).toString()
    }

    override fun deinit(sender: CommandSender, target: RbPlayer): String {
        return placeholdersOr("deinit", "%prefix% %c1%%player%'s %c2%lights will stay on again", target).toString()
    }

    /**
     * Matches the plain torch and every material whose name ends in _TORCH, such as wall and soul
     * torches.
     */
    private fun isTorch(type: Material) = type == Material.TORCH || type.name.endsWith("_TORCH")
    /**
     * Candle cakes end in CANDLE_CAKE, so they are not matched here.
     */
    private fun isCandle(type: Material) = type.name.endsWith("CANDLE")
    private fun isCampfire(type: Material) = type.name.endsWith("CAMPFIRE")

    override fun onBlockPlace(event: BlockPlaceEvent) {
        if (event.isCancelled) return
        val player = event.player
        if (!hasPlayer(player)) return

        val block = event.blockPlaced
        val type = block.type
        if (!isTorch(type) && !isCandle(type) && !isCampfire(type)) return

        // goes out after a random delay between one second and the configured maximum
        val seconds = getField<Int>(player, "seconds") ?: 8
        // Delays are in ticks at 20 per second: with seconds = 8, the delay is drawn between 20
        // and 160 ticks.
        Main.runTaskLater({ snuff(block, type) }, MathUtil.random(20L, seconds * 20L))
    }

    private fun snuff(block: Block, type: Material) {
        val world = block.world
        // Nothing happens in unloaded chunks. The block must also still be the placed material, so
        // a light that was removed or replaced since placement is left alone.
        if (!world.isChunkLoaded(block.x shr 4, block.z shr 4)) return
        if (block.type != type) return

        if (isTorch(type)) {
            block.breakNaturally()
        } else {
            val data = block.blockData as? Lightable ?: return
            // Lights that are already unlit stop here, without smoke or sound.
            if (!data.isLit) return
            data.isLit = false
            block.setBlockData(data)
        }

        val at = block.location.add(0.5, 0.5, 0.5)
        world.spawnParticle(Particle.SMOKE, at, 8, 0.15, 0.15, 0.15, 0.02)
        world.playSound(at, Sound.BLOCK_FIRE_EXTINGUISH, 0.6f, 1f)
    }

}
