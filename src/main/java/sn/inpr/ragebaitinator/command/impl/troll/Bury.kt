package sn.inpr.ragebaitinator.command.impl.troll

import org.bukkit.Bukkit
import org.bukkit.Location
import org.bukkit.Material
import org.bukkit.block.Block
import org.bukkit.command.CommandSender
import org.bukkit.event.entity.PlayerDeathEvent
import org.bukkit.event.player.PlayerQuitEvent

import sn.inpr.ragebaitinator.command.def.Args
import sn.inpr.ragebaitinator.command.def.BaseTroll
import sn.inpr.ragebaitinator.command.def.CommandInfo
import sn.inpr.ragebaitinator.command.def.Conditions
import sn.inpr.ragebaitinator.database.Blocks
import sn.inpr.ragebaitinator.listeners.PlayerDeathSubscriber
import sn.inpr.ragebaitinator.listeners.PlayerQuitSubscriber
import sn.inpr.ragebaitinator.type.RbPlayer
import sn.inpr.ragebaitinator.utility.LocationUtil

@CommandInfo(name = "bury", description = "Buries a player alive.", category = CommandInfo.Category.WORLD, icon = Material.DIRT)
class Bury : BaseTroll(), PlayerQuitSubscriber, PlayerDeathSubscriber {

    /**
     * This checks a plus shape: the center plus both x and both z neighbours. Corners are not
     * checked. Each count is at most 3, so 3 means all are solid.
     */
    private fun is3x3(location: Location): Boolean {
        val oCenter = location.block.location

        val xInRow = (-1..1).count {
            val check = oCenter.clone().add(it.toDouble(), 0.0, 0.0).block

            check.type.isSolid
        }

        val zInRow = (-1..1).count {
            val check = oCenter.clone().add(0.0, 0.0, it.toDouble()).block

            check.type.isSolid
        }

        return xInRow >= 3 && zInRow >= 3
    }

    private fun alreadyBuried(target: RbPlayer): Boolean {
        // off the main thread, treat an unloaded chunk as already buried instead of touching it
        if (!Bukkit.isPrimaryThread()) {
            if (!target.location.chunk.isLoaded) return true
        }

        // clone pls
        val oCenter = target.location.clone()

        // how many blocks above the player are in a 3x3?
        val yInRow = (-1..3).count {
            // clone pls
            val check = oCenter.clone().add(0.0, it.toDouble(), 0.0)

            is3x3(check)
        }

        // if four blocks above are solid AND in a 3x3 (ant hill configuration), return true
        return yInRow >= 4
    }

    override fun getConditions(target: RbPlayer) = Conditions().notDead(target)
        .notInVoid(target)
        .put("This player must not already be buried.", "alreadyBuried", alreadyBuried(target))

    override fun init(sender: CommandSender, target: RbPlayer, args: Args): String {
        // clone pls
        val oCenter = target.location.clone()

        // the block which serves as the center of ~the ant hill~
        var buryLocation: Location? = null

        // how many blocks above the player are in a 3x3?
        var yInRow = 0

        // Each y is an offset added to the player's position, not an absolute height. The first
        // run of four matching layers found going down gives its lowest layer.
        for (y in LocationUtil.upHeightLimit downTo LocationUtil.downHeightLimit) {
            val cCenter = oCenter.clone().add(0.0, y.toDouble(), 0.0).block

            val location = cCenter.location
            val is3x3 = is3x3(location)

            if (is3x3) {
                yInRow++

                if (yInRow == 4) {
                    buryLocation = cCenter.location.clone()
                    break
                }
            } else yInRow = 0
        }

        if (buryLocation == null) {
            // This is the fallback when no run is found. For example, with downHeightLimit -64,
            // targetY is -60. A player at y=10 is buried at 6, and one at -62 is buried at -60.
            val targetY = 4 + LocationUtil.downHeightLimit

            buryLocation = if (target.location.y >= targetY) oCenter.clone().add(0.0, -4.0, 0.0)
            else {
                val vector = oCenter.clone().toVector()
                vector.y = targetY.toDouble()
                vector.toLocation(oCenter.world!!)
            }
        }

        // Each layer lists the center block twice, once from the x loop and once from the z loop.
        val fill = mutableListOf<Block>()

        // 4 blocks high
        for (y in 0..3) {
            // build three blocks wide in x direction
            for (x in -1..1) {
                fill += buryLocation.clone().add(x.toDouble(), y.toDouble(), 0.0).block
            }

            // build three blocks wide in z direction
            for (z in -1..1) {
                fill += buryLocation.clone().add(0.0, y.toDouble(), z.toDouble()).block
            }
        }

        // Only non-solid blocks become stone. Blocks that were already solid are neither changed
        // nor tracked under rollbackOwner.
        Blocks.place(rollbackOwner(target), fill.filter { !it.type.isSolid }.map { it to Material.STONE })
        // This places the target one layer above the base, inside the filled column.
        target.teleport(buryLocation.clone().add(0.0, 1.0, 0.0))

        return placeholdersOr("init", "%prefix% %c2%Buried %c1%%player% %c2%ALIVE MUAHAHAHAHAAHYAHAHAHA", target).toString()
    }

    override fun onPlayerQuit(event: PlayerQuitEvent) {
        // This releases the blocks placed under this player's rollback owner.
        Blocks.release(rollbackOwner(event.player))
    }

    override fun onPlayerDeath(event: PlayerDeathEvent) {
        Blocks.release(rollbackOwner(event.entity))
    }
}
