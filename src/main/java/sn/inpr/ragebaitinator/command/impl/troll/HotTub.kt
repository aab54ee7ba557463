/*
 * Traps the target in a pool of lava with a stone rim and floor, and ties every placed block to a
 * rollback owner for that player. init starts from the block the target stands on, takes a
 * ring-and-floor shape from getBowl and a 3x3 layer from get3x3, and sends both to Blocks.place in
 * one call. The quit and death handlers call Blocks.release for the same owner.
 */
package sn.inpr.ragebaitinator.command.impl.troll

import com.github.retrooper.packetevents.PacketEvents
import com.github.retrooper.packetevents.manager.server.ServerVersion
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
import sn.inpr.ragebaitinator.utility.Reflection
import kotlin.math.abs

@CommandInfo(
    name = "hottub",
    description = "It's not lava it's just lukewarm water",
    category = CommandInfo.Category.WORLD,
    icon = Material.WATER_BUCKET
)
class HotTub : BaseTroll(), PlayerQuitSubscriber, PlayerDeathSubscriber {

    companion object {
        /**
         * Servers older than 1.13 look these materials up by name through Reflection. On newer
         * servers both constants are Material.LAVA.
         */
        val LAVA =
            if (PacketEvents.getAPI().serverManager.version.isOlderThan(ServerVersion.V_1_13)) Reflection.getMaterial("LAVA") else Material.LAVA
        val STATIONARY_LAVA =
            if (PacketEvents.getAPI().serverManager.version.isOlderThan(ServerVersion.V_1_13)) Reflection.getMaterial("STATIONARY_LAVA") else Material.LAVA
    }

    override fun getConditions(target: RbPlayer): Conditions = Conditions().notDead(target).notInVoid(target)

    /**
     * Returns 21 blocks. At y = -1 it is the 3x3 floor (9 blocks). At y = 0 it is the 5x5 ring
     * without its corners or its inner 3x3 (25 - 4 - 9 = 12 blocks).
     */
    fun getBowl(location: Location): MutableList<Block> {
        // Snapping to the block's own location makes the integer offsets land on whole blocks.
        val loc = location.block.location
        val list = mutableListOf<Block>()

        for (x in -2..2) {
            for (z in -2..2) {
                for (y in -1..0) {
                    if (abs(x) == 2 && abs(z) == 2) continue
                    if (y < 0 && (abs(x) > 1 || abs(z) > 1)) continue
                    if (y == 0 && (abs(x) <= 1 && abs(z) <= 1)) continue

                    val block = (loc.clone()
                        .add(x.toDouble(), y.toDouble(), z.toDouble()).block
                            )

                    list.add(block)
                }
            }
        }

        return list
    }

    /**
     * Returns the 9 blocks at the same height centred on the given block.
     */
    fun get3x3(location: Location): MutableList<Block> {
        val loc = location.block.location
        val list = mutableListOf<Block>()
        for (x in -1..1) {
            for (z in -1..1) {
                val block = (loc.clone()
                    .add(x.toDouble(), 0.0, z.toDouble()).block
                        )

                list.add(block)
            }
        }

        return list
    }

    override fun init(sender: CommandSender, target: RbPlayer, args: Args): String {
        // This is the block under the target, so the lava layer fills the spot they stand on.
        val feet = target.location.add(0.0, -1.0, 0.0)
        val bowl = getBowl(feet)
        val lava = get3x3(feet)

        val owner = rollbackOwner(target)

        // Stone only goes into non-solid, non-lava spots, so existing walls stay. The lava layer
        // is unfiltered and does not overlap the bowl.
        Blocks.place(owner, bowl.filter { !it.type.isSolid && it.type != LAVA && it.type != STATIONARY_LAVA }.map { it to Material.STONE } + lava.map { it to Material.LAVA })

        return placeholdersOr("init", "%prefix% %c1%%player% %c2%has been dropped into a nice and warm hot tub", target).toString()
    }

    override fun onPlayerQuit(event: PlayerQuitEvent) {
        Blocks.release(rollbackOwner(event.player))
    }

    override fun onPlayerDeath(event: PlayerDeathEvent) {
        Blocks.release(rollbackOwner(event.entity))
    }

}
