/*
 * Builds a coal-and-glass cage around a target player and keeps them inside it. init picks an
 * origin, builds the structure under the target's rollback owner, stores the origin in the
 * per-player "cage" field and teleports the target onto the floor. The move, respawn and
 * block-break listeners read that field to hold the player in, return them to the cage after
 * respawn and protect the blocks. onRemovePlayer rolls the blocks back for any player that has the
 * field. getConditions runs the same upward search as init, so the command is refused up front
 * when no spot fits.
 */
package sn.inpr.ragebaitinator.command.impl.toggletroll

import org.bukkit.Location
import org.bukkit.Material
import org.bukkit.command.CommandSender
import org.bukkit.entity.Player
import org.bukkit.event.block.BlockBreakEvent
import org.bukkit.event.player.PlayerMoveEvent
import org.bukkit.event.player.PlayerRespawnEvent
import sn.inpr.ragebaitinator.Main
import sn.inpr.ragebaitinator.command.def.Args
import sn.inpr.ragebaitinator.command.def.BaseToggleTroll
import sn.inpr.ragebaitinator.command.def.CommandInfo
import sn.inpr.ragebaitinator.command.def.Conditions
import sn.inpr.ragebaitinator.command.def.RemoveReason
import sn.inpr.ragebaitinator.listeners.BlockBreakSubscriber
import sn.inpr.ragebaitinator.listeners.PlayerMoveSubscriber
import sn.inpr.ragebaitinator.listeners.PlayerRespawnSubscriber
import sn.inpr.ragebaitinator.type.RbPlayer
import sn.inpr.ragebaitinator.type.Structure
import sn.inpr.ragebaitinator.type.rb
import sn.inpr.ragebaitinator.utility.LocationUtil

@CommandInfo(
    name = "cage",
    description = "Puts a player in a cage.",
    category = CommandInfo.Category.WORLD,
    icon = Material.IRON_BARS,
    attributes = [CommandInfo.Attribute.LOGOUT],
    incompatible = ["void"]
)
class Cage : BaseToggleTroll(), PlayerMoveSubscriber, PlayerRespawnSubscriber, BlockBreakSubscriber {

    private val atSender = param<Boolean>(
        "At Sender",
        "Whether or not to put the cage at your feet/head.",
        false
    )

    override val syntax = withTarget(atSender)

    /**
     * Offsets are relative to the origin: a 3x3 coal floor at y 0, a 3x3 coal roof at y 3, and
     * glass panes on the eight outer cells of layers 1 and 2, which leaves the centre column of
     * those two layers open for the player.
     */
    private val cage = Structure().apply {
        val coalBlock = Material.COAL_BLOCK
        val glassPane = Material.GLASS_PANE

        add(coalBlock, 0, 0, 0)
        add(coalBlock, 0, 0, 1)
        add(coalBlock, 1, 0, 0)
        add(coalBlock, 1, 0, 1)
        add(coalBlock, 0, 0, -1)
        add(coalBlock, -1, 0, 0)
        add(coalBlock, -1, 0, -1)
        add(coalBlock, -1, 0, 1)
        add(coalBlock, 1, 0, -1)

        add(coalBlock, 0, 3, 0)
        add(coalBlock, 0, 3, 1)
        add(coalBlock, 1, 3, 0)
        add(coalBlock, 1, 3, 1)
        add(coalBlock, 0, 3, -1)
        add(coalBlock, -1, 3, 0)
        add(coalBlock, -1, 3, -1)
        add(coalBlock, -1, 3, 1)
        add(coalBlock, 1, 3, -1)

        add(glassPane, 0, 1, 1)
        add(glassPane, 0, 1, -1)
        add(glassPane, 1, 1, 0)
        add(glassPane, -1, 1, 0)
        add(glassPane, 1, 1, 1)
        add(glassPane, 1, 1, -1)
        add(glassPane, -1, 1, 1)
        add(glassPane, -1, 1, -1)
        add(glassPane, 0, 2, 1)
        add(glassPane, 0, 2, -1)
        add(glassPane, 1, 2, 0)
        add(glassPane, -1, 2, 0)
        add(glassPane, 1, 2, 1)
        add(glassPane, 1, 2, -1)
        add(glassPane, -1, 2, 1)
        add(glassPane, -1, 2, -1)
    }

    /**
     * This is the highest origin Y that still leaves the structure's height plus one below the
     * upper limit. maxYRange is used to clamp the at-sender origins between the lower limit and
     * this value.
     */
    private val maxY = LocationUtil.upHeightLimit - (cage.height + 1)
    private val maxYRange = LocationUtil.downHeightLimit.toDouble()..maxY.toDouble()

    // Searches upwards from the player for a spot where the cage fits, or null if there is none.
    fun getViableLocation(player: RbPlayer) : Location? {
        val current = LocationUtil.blockify(player.location, true)
        // A player at or above maxY gets exactly one candidate, the clamped spot, rather than a
        // search.
        if (current.y >= maxY) {
            val location = current.clone()
            location.y = maxY.toDouble()
            return if (cage.intersects(location)) null else location
        }
        // Below the lower limit, the search starts from the limit itself.
        if (current.y < LocationUtil.downHeightLimit) {
            current.y = LocationUtil.downHeightLimit.toDouble()
        }
        // The offsets stop where the origin reaches maxY.
        for (y in 0..maxY - current.blockY) {
            val location = current.clone().add(0.0, y.toDouble(), 0.0)
            if (cage.intersects(location)) continue
            return location
        }
        return null
    }

    override fun getConditions(target: RbPlayer): Conditions {
        // This is true only when the target has no cage yet and no spot fits, so a target who is
        // already caged never fails this check.
        val intersection = !hasField(target, "cage") && getViableLocation(target) == null
        return Conditions()
            .notInVoid(target)
            .put("The cage shouldn't be in the way of anything.", "intersection", intersection)
    }

    override fun init(sender: CommandSender, target: RbPlayer, args: Args): String {
        val atSender = args[this.atSender]
        // The at-sender option applies only when the sender is a Player. From any other sender,
        // init falls back to the search around the target.
        val cageLocation = if (atSender && sender is Player) {
            val location = LocationUtil.blockify(sender.location, true)
            // The first candidate is shifted down by the cage height, below the sender's feet, and
            // the second is two blocks up. The lower one is used when free, the upper one is tried
            // next, and intersectError is returned when both are blocked.
            val below = location.clone().add(0.0, -cage.height.toDouble(), 0.0)
            below.y = below.y.coerceIn(maxYRange)
            val above = location.clone().add(0.0, 2.0, 0.0)
            above.y = above.y.coerceIn(maxYRange)
            if (!cage.intersects(below)) below else {
                if (cage.intersects(above)) return errPlaceholdersOr("intersectError", "%prefix% &cThe cage would hit something!", target).toString()
                above
            }
        } else {
            getViableLocation(target) ?: return errPlaceholdersOr("intersectError", "%prefix% &cThe cage would hit something!", target).toString()
        }
        // The cage is built first, then the field is set for the listeners and onRemovePlayer. The
        // teleport to one above the origin puts the target on the floor in the open centre column.
        cage.build(rollbackOwner(target), cageLocation)
        setField(target, "cage", cageLocation)
        val teleportLocation = cageLocation.clone().add(0.0, 1.0, 0.0)
        target.teleport(teleportLocation)
        return placeholdersOr("init", "%prefix% %c1%%player% %c2%is now in a cage", target).toString()
    }

    /**
     * This only returns the message. Block removal happens in onRemovePlayer, which rolls back
     * what was built under the target's rollback owner.
     */
    override fun deinit(sender: CommandSender, target: RbPlayer): String {
        return placeholdersOr("deinit", "%prefix% %c1%%player% %c2%is now free", target).toString()
    }

    /**
     * A player without a cage field is never outside. Distance is measured from one above the
     * origin. For example, a one-block sideways step gives 1.0 and is allowed, while a one-block
     * diagonal step gives about 1.41 and counts as outside.
     */
    fun isOutsideCage(player: RbPlayer, to: Location) : Boolean {
        val cageLocation = getField<Location>(player, "cage") ?: return false
        val center = cageLocation.clone().add(0.0, 1.0, 0.0)
        return to.distance(center) > 1.25
    }

    override fun onPlayerMove(event: PlayerMoveEvent) {
        val rb = event.player.rb
        // A move without a destination is ignored.
        val to = event.to ?: return
        event.cancelIf(isOutsideCage(rb, to))
    }

    override fun onPlayerRespawn(event: PlayerRespawnEvent) {
        if (!hasField(event.player, "cage")) return
        // Deferred one tick so the teleport follows the respawn. The field is re-read in case it
        // was removed meanwhile. One above the origin, as in init, stands on the floor block.
        Main.runTaskLater({
            val location = getField<Location>(event.player, "cage") ?: return@runTaskLater
            event.player.teleport(location.clone().add(0.0, 1.0, 0.0))
        }, 1)
    }

    // Keeps the cage blocks from being broken.
    override fun onBlockBreak(event: BlockBreakEvent) {
        for (cageLocation in fieldValues<Location>("cage")) {
            for (vector in cage.vectors) {
                // Block locations have whole coordinates, so a distance under 1 means the broken
                // block is one of the cage's cells. The break only leaves the inner loop, and the
                // other cages are still checked.
                val dist = cageLocation.block.location.add(vector).distance(event.block.location)
                if (dist < 1) {
                    event.isCancelled = true
                    break
                }
            }
        }
    }

    override fun onRemovePlayer(player: RbPlayer, reason: RemoveReason) {
        if (!hasField(player, "cage")) return
        // This uses the same rollback owner as the build in init.
        cage.rollback(rollbackOwner(player))
    }

}
