/*
 * Pushes targeted players when they start sneaking. The push heads toward the nearest lava or
 * three-deep hole within six blocks horizontally, or in a random horizontal direction if none is
 * found. The strength comes from the Power argument, stored per player as a field at init and read
 * back on each sneak event.
 */
package sn.inpr.ragebaitinator.command.impl.toggletroll

import org.bukkit.Material
import org.bukkit.command.CommandSender
import org.bukkit.entity.Player
import org.bukkit.event.player.PlayerToggleSneakEvent
import org.bukkit.util.Vector
import sn.inpr.ragebaitinator.command.def.Args
import sn.inpr.ragebaitinator.command.def.BaseToggleTroll
import sn.inpr.ragebaitinator.command.def.CommandInfo
import sn.inpr.ragebaitinator.command.def.Param
import sn.inpr.ragebaitinator.command.def.Parameter
import sn.inpr.ragebaitinator.listeners.PlayerToggleSneakSubscriber
import sn.inpr.ragebaitinator.type.RbPlayer
import sn.inpr.ragebaitinator.utility.MathUtil

@CommandInfo(
    name = "jittery",
    description = "Sneaking is hard after four coffees.",
    category = CommandInfo.Category.MOVEMENT,
    icon = Material.COCOA_BEANS,
    attributes = [CommandInfo.Attribute.LOGOUT]
)
class Jittery : BaseToggleTroll(), PlayerToggleSneakSubscriber {

    /**
     * Allowed range is 0.0 to 5.0. It sets the horizontal speed and, halved, the upward lift.
     */
    private val power: Param<Double> = param(
        "Power",
        "The power of the lurch.",
        default = 0.6,
        range = 0.0..5.0
    )

    override val syntax: List<Parameter<*>> = withTarget(power)

    override fun init(sender: CommandSender, target: RbPlayer, args: Args): String {
        setField(target, "power", args.get(power))

        return placeholdersOr("init", "%prefix% %c1%%player% %c2%can no longer keep still while sneaking", target)
            .toString()
    }

    override fun deinit(sender: CommandSender, target: RbPlayer): String {
        return placeholdersOr("deinit", "%prefix% %c1%%player% %c2%has calmed down", target).toString()
    }

    // Horizontal direction towards the nearest lava or hole column around the player, if any
    private fun findHazard(player: Player): Vector? {
        val world = player.world
        val origin = player.location
        val originY = origin.blockY

        var best: Vector? = null
        var bestDist = Double.MAX_VALUE

        // Scans a 13 by 13 square of columns centred on the player, which is 168 columns once the
        // player's own column is skipped.
        for (dx in -SEARCH_RADIUS..SEARCH_RADIUS) {
            for (dz in -SEARCH_RADIUS..SEARCH_RADIUS) {
                if (dx == 0 && dz == 0) continue

                val cx = origin.blockX + dx
                val cz = origin.blockZ + dz
                // Skip columns in unloaded chunks
                if (!world.isChunkLoaded(cx shr 4, cz shr 4)) continue

                // Holds four block types, lowest first, from three below foot level up to foot
                // level. Lava anywhere in these counts as a hazard.
                val column = (originY - HOLE_DEPTH..originY).map { world.getBlockAt(cx, it, cz).type }
                val hasLava = Material.LAVA in column
                // Hole = the HOLE_DEPTH blocks below foot level are all air
                val hasHole = column.take(HOLE_DEPTH).all { it.isAir }

                if (hasLava || hasHole) {
                    val colCenter = Vector(cx + 0.5, 0.0, cz + 0.5)
                    // Offset from the player's exact horizontal position to the column centre.
                    // Squared length is enough for comparing distances, and the strict less-than
                    // keeps the first column scanned when two are equally close.
                    val direction = colCenter.clone().subtract(origin.toVector().setY(0))
                    val dist = direction.lengthSquared()
                    if (dist < bestDist) {
                        bestDist = dist
                        best = direction
                    }
                }
            }
        }

        // Unit vector, or null when no column qualified.
        return best?.normalize()
    }

    override fun onPlayerToggleSneak(event: PlayerToggleSneakEvent) {
        // Reacts only to sneak starts by targeted players, and only when the event is not already
        // cancelled.
        if (event.isCancelled || !event.isSneaking || !hasPlayer(event.player)) return

        val power = getField<Double>(event.player, "power") ?: 0.6
        val dir = findHazard(event.player)
            ?: MathUtil.random(0.0, 360.0).let { Vector(MathUtil.rcos(it), 0.0, MathUtil.rsin(it)) }
        // For example, power 0.6 gives a horizontal speed of 0.6 toward the hazard and 0.3 upward.
        // The 0.6 fallback above applies if no field was stored.
        event.player.velocity = dir.multiply(power).setY(power / 2)
    }

    private companion object {
        const val SEARCH_RADIUS = 6
        const val HOLE_DEPTH = 3
    }
}
