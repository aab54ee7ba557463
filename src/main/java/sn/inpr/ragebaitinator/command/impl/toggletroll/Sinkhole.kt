/*
 * Digs a shaft under a target player and keeps deepening it as they fall, until they reach the
 * void or no solid floor remains below. init stores a SinkholeState under the "sinkhole" field,
 * carves a first cylinder, then starts a per-tick task that carves deeper whenever the player
 * drops, pushes them back down if they rise, and pulls them back over the starting column. Carved
 * blocks go through Blocks under the state's rollbackOwner and are restored 60 ticks later, or all
 * at once on removal. Fall damage is cancelled while the field exists.
 */
package sn.inpr.ragebaitinator.command.impl.toggletroll

import java.util.UUID
import kotlin.math.abs

import org.bukkit.Bukkit
import org.bukkit.Location
import org.bukkit.Material
import org.bukkit.command.CommandSender
import org.bukkit.entity.Player
import org.bukkit.event.entity.EntityDamageEvent
import org.bukkit.util.Vector

import sn.inpr.ragebaitinator.Main
import sn.inpr.ragebaitinator.command.def.Args
import sn.inpr.ragebaitinator.command.def.BaseToggleTroll
import sn.inpr.ragebaitinator.command.def.CommandInfo
import sn.inpr.ragebaitinator.command.def.Conditions
import sn.inpr.ragebaitinator.command.def.RemoveReason
import sn.inpr.ragebaitinator.database.Blocks
import sn.inpr.ragebaitinator.listeners.EntityDamageSubscriber
import sn.inpr.ragebaitinator.type.RbPlayer
import sn.inpr.ragebaitinator.utility.LocationUtil

@CommandInfo(
    name = "sinkhole",
    description = "Conjures a sinkhole beneath a player.",
    category = CommandInfo.Category.WORLD,
    icon = Material.SUSPICIOUS_SAND,
    attributes = [CommandInfo.Attribute.LOGOUT, CommandInfo.Attribute.DEATH],
)
class Sinkhole : BaseToggleTroll(), EntityDamageSubscriber {

    data class SinkholeState(
        var startLocation: Location,
        var pastPlayerLocation: Location,
        val rollbackOwner: String = "sinkhole:${UUID.randomUUID()}",
    )

    fun floorBelowPlayer(player: RbPlayer): Boolean {
        /**
         * Off the main thread, an unloaded chunk counts as no floor instead of being checked.
         */
        if (!Bukkit.isPrimaryThread() && !player.location.chunk.isLoaded) return false

        /**
         * Scans every y from the player's down to downHeightLimit, testing a radius-8 layer of
         * height 1 at each level, and stops at the first solid block.
         */
        for (h in player.location.y.toInt() downTo LocationUtil.downHeightLimit) {
            for (vec in LocationUtil.cylinder(player.location.toVector().setY(h.toDouble()), 8.0, 1)) {
                val loc = vec.toLocation(player.world)
                if (loc.block.type.isSolid) return true
            }
        }
        return false
    }

    /**
     * floorBelowPlayer is negated, so "noFloor" is raised only when nothing solid lies below.
     */
    override fun getConditions(target: RbPlayer): Conditions = Conditions()
        .notDead(target)
        .notInVoid(target)
        .put("There must be a floor below the player.", "noFloor", !floorBelowPlayer(target))

    /**
     * Flying is switched off so the target actually falls; only solid blocks become air, tagged
     * with the state's owner so they can be restored.
     */
    fun sink(cylinder: Set<Vector>, player: RbPlayer) {
        player.isFlying = false
        val state = getField<SinkholeState>(player, "sinkhole") ?: return
        val owner = state.rollbackOwner ?: return
        val blocks = cylinder.map { it.toLocation(player.world).block }
            .filter { it.type.isSolid }
        if (blocks.isEmpty()) return
        Blocks.place(owner, blocks.map { it to Material.AIR })
        // Each carved batch is restored 60 ticks after it was dug.
        Main.runTaskLater({ Blocks.release(owner, blocks) }, 60L)
    }

    override fun init(sender: CommandSender, target: RbPlayer, args: Args): String {
        // startLocation fixes the hole's column for the whole troll; pastPlayerLocation tracks the
        // last height at which carving happened.
        val state = SinkholeState(target.location, target.location)
        setField(target, "sinkhole", state)
        sink(
            LocationUtil
                .cylinder(target.location.toVector().add(Vector(0.0, -2.0, 0.0)), 2.0, 3),
            target,
        )

        // Runs every tick with no initial delay, until the task is cancelled.
        setTaskTimer(target, {
            if (hasField(target, "sinkhole")) {
                if (target.isInVoid() || !floorBelowPlayer(target)) {
                    this@Sinkhole.removePlayer(target, RemoveReason.DONE)
                    return@setTaskTimer
                }
                val sinkhole = getField<SinkholeState>(target, "sinkhole")!!
                // Keeps the start x and z but uses the player's current y.
                val holeLocation = sinkhole.startLocation.toVector()
                    .setY(target.location.y)
                    .toLocation(target.world)
                // For example, a player at y 60 with a recorded y of 61 gets a height-4 cylinder
                // centred at y 57, and 60 becomes the recorded height.
                if (target.location.y < sinkhole.pastPlayerLocation.y) {
                    LocationUtil
                        .cylinder(holeLocation.toVector().add(Vector(0.0, -3.0, 0.0)), 2.0, 4)
                        .also { sink(it, target) }
                    sinkhole.pastPlayerLocation = target.location
                } else if (target.location.y > sinkhole.pastPlayerLocation.y) {
                    // Rising above the recorded height sends the player one block below it,
                    // keeping their velocity.
                    val newLocation = sinkhole.pastPlayerLocation.clone().add(0.0, -1.0, 0.0)
                    target.teleportRetainVelocity(newLocation)
                }

                val diffX = abs(target.location.x - holeLocation.x)
                val diffZ = abs(target.location.z - holeLocation.z)
                // Drifting more than 1.28 blocks on x or z snaps the player back to the hole's
                // centre, keeping their height, yaw and pitch.
                if (diffX > 1.28 || diffZ > 1.28) {
                    val newLocation = holeLocation.clone()
                        .also {
                            it.y = target.location.y
                            it.yaw = target.location.yaw
                            it.pitch = target.location.pitch
                        }
                    target.teleportRetainVelocity(newLocation)
                }
            }
        }, 0L, 1L)

        return placeholdersOr("init", "%prefix% %c1%%player% %c2%has been sent on a journey to the center of the earth", target).toString()
    }

    override fun deinit(sender: CommandSender, target: RbPlayer): String {
        return placeholdersOr("deinit", "%prefix% %c1%%player% %c2%has been returned back to the surface", target).toString()
    }

    override fun onRemovePlayer(player: RbPlayer, reason: RemoveReason) {
        // Only bring the player back to the start location when the troll was cut short
        if (reason != RemoveReason.DONE && reason != RemoveReason.DEATH) {
            // Resetting fallDistance stops the fall built up in the shaft from counting after the
            // teleport.
            player.fallDistance = 0f
            player.teleport(
                getField<SinkholeState>(player, "sinkhole")?.startLocation
                    ?: player.location,
            )
        }

        // Restore the carved blocks
        takeField<SinkholeState>(player, "sinkhole")
            ?.also { state ->
                Blocks.release(state.rollbackOwner)
            }
    }

    /**
     * Only fall damage to a player who still has the "sinkhole" field is cancelled.
     */
    override fun onEntityDamage(event: EntityDamageEvent) {
        val player = event.entity as? Player ?: return
        event.cancelIf(
            event.cause == EntityDamageEvent.DamageCause.FALL && hasField(player.uniqueId, "sinkhole"),
        )
    }
}
