/*
 * Geometry and world helpers for a Bukkit server: offsets turned relative to an entity's yaw using
 * MathUtil's degree-based sine and cosine, rounding to block and chunk coordinates, sky light
 * estimated from world time and weather, downward column scans, entity searches over the chunks a
 * radius overlaps, and block-set shapes. The two height limits are read from the PacketEvents
 * server version once, when the object is first used, so PacketEvents must be set up before then.
 * Apart from those two values every function is stateless.
 */
package sn.inpr.ragebaitinator.utility

import com.github.retrooper.packetevents.PacketEvents
import com.github.retrooper.packetevents.manager.server.ServerVersion
import kotlin.math.abs
import kotlin.math.floor
import kotlin.math.min
import org.bukkit.Location
import org.bukkit.World
import org.bukkit.block.Block
import org.bukkit.entity.Entity
import org.bukkit.util.Vector
import sn.inpr.ragebaitinator.type.RbPlayer

@Suppress("MemberVisibilityCanBePrivate")
object LocationUtil {
    /**
     * Both limits are inclusive block Y values: servers on 1.18 or newer get -64..319, older ones
     * 0..255; getHighestBlockBelow stops its scan at the lower one.
     */
    val downHeightLimit = if (PacketEvents.getAPI().serverManager.version.isNewerThanOrEquals(ServerVersion.V_1_18)) -64 else 0
    @Suppress("GrazieInspection")
    val upHeightLimit = if (PacketEvents.getAPI().serverManager.version.isNewerThanOrEquals(ServerVersion.V_1_18)) 319 else 255


    /**
     * Builds a horizontal offset of length distance at angle from + degrees, with y always 0. Yaw
     * 0 and degrees 0 give (0, 0, distance), pointing along +z. Degrees 90 give (-distance, 0,
     * ~0), so a positive degrees value turns the same way as increasing yaw.
     */
    private fun vectorRelativeYaw(from: Float, degrees: Int, distance: Double) = Vector(-MathUtil.rsin(from.toDouble() + degrees) * distance, 0.0, MathUtil.rcos(from.toDouble() + degrees) * distance)
    fun vectorRelativeYaw(player: RbPlayer, degrees: Int, distance: Double) = vectorRelativeYaw(player.location.yaw, degrees, distance)
    fun vectorRelativeYaw(entity: Entity, degrees: Int, distance: Double) = vectorRelativeYaw(entity.location.yaw, degrees, distance)

    /**
     * The offset becomes a Location in the entity's world and is then shifted by the entity's
     * position; add takes only x, y and z, so the result keeps the zero yaw and pitch of the
     * converted vector.
     */
    fun locationRelativeYaw(player: RbPlayer, degrees: Int, distance: Double) =
        vectorRelativeYaw(player, degrees, distance).toLocation(player.world).add(player.location)
    fun locationRelativeYaw(entity: Entity, degrees: Int, distance: Double) =
        vectorRelativeYaw(entity, degrees, distance).toLocation(entity.world).add(entity.location)


    /**
     * x and z are floored to block coordinates, then become chunk coordinates by an arithmetic shift
     * (35 -> 2, -0.5 -> -1), while y stays a block coordinate.
     */
    fun chunkify(vector: Vector) = Vector(vector.blockX shr 4, vector.blockY, vector.blockZ shr 4)
    fun chunkify(location: Location) = chunkify(location.toVector())

    /**
     * Floors each coordinate and can then move the point to the block centre: x 3.7 with pointFive
     * gives 3.5, and x -0.2 gives -0.5 because blockX floors it to -1. Yaw and pitch are kept.
     */
    fun blockify(location: Location, pointFive: Boolean): Location =
        Location(
            location.world,
            location.blockX.toDouble() + (if (pointFive) 0.5 else 0.0),
            location.blockY.toDouble() + (if (pointFive) 0.5 else 0.0),
            location.blockZ.toDouble() + (if (pointFive) 0.5 else 0.0),
            location.yaw, location.pitch
        )


    fun getSkyLightLevel(world: World): Int {
        // Position within the 24000-tick day cycle.
        val time = (world.time % 24000).toInt()

        val clear = when {
            time in 0..12039 -> 15
            // Linear dusk fade from 15 down to 4, rounded to the nearest step by adding half of
            // 1630: time 12855 gives (815*11 + 815) / 1630 = 6, so the level is 9.
            time in 12040..13670 -> 15 - (((time - 12040) * (11) + 815) / (1630))
            time in 13671..22330 -> 4
            // Dawn mirrors dusk and rises from 4: at 23961, (1630*11 + 815) / 1630 = 11, which
            // brings the level back to 15.
            time in 22331..23961 -> 4 + (((time - 22331) * (11) + 815) / (1630))
            else -> 15
        }

        // storms cap the sky brightness
        return when {
            // Thunder is tested before the plain storm case, so its lower cap of 10 wins when both
            // hold.
            world.isThundering -> min(clear, 10)
            world.hasStorm() -> min(clear, 12)
            else -> clear
        }
    }
    /**
     * Outside NORMAL worlds this is always 0. Otherwise the block's missing sky light is taken off
     * the current sky level, never going below 0: skyLight 12 and lightFromSky 13 give 10.
     */
    fun getInternalSkyLight(block: Block): Int {
        val lightFromSky = block.lightFromSky.toInt()
        if (block.world.environment != World.Environment.NORMAL) return 0
        val world = block.world
        val skyLight = getSkyLightLevel(world)
        return (skyLight - (15 - lightFromSky)).coerceAtLeast(0)
    }


    /**
     * Returns null when the chunk is unloaded or when no non-empty block lies from the start Y
     * down to downHeightLimit. The start block itself counts.
     */
    fun getHighestBlockBelow(location: Location): Location? {
        // A location without a world throws here.
        val world = location.world!!
        val blockX = location.blockX
        val blockZ = location.blockZ
        // For an unloaded chunk the result is null, and no block in it is read.
        if (!world.isChunkLoaded(blockX shr 4, blockZ shr 4)) return null

        // A start Y below downHeightLimit gives an empty range and so null. A hit is returned at
        // the block's corner, with no yaw or pitch.
        for (i in location.blockY downTo downHeightLimit) {
            if (!world.getBlockAt(blockX, i, blockZ).isEmpty) {
                return Location(world, blockX.toDouble(), i.toDouble(), blockZ.toDouble())
            }
        }

        return null
    }

    /**
     * Index of the chunk that holds the low edge of x - radius. Flooring before toInt keeps
     * negative values right: x -5 with radius 10 gives floor(-15/16) = -1, where truncating would
     * give 0.
     */
    private fun chunkRadiusMin(x: Double, radius: Double) = floor((x - radius) / 16.0).toInt()
    private fun chunkRadiusMax(x: Double, radius: Double) = floor((x + radius) / 16.0).toInt()


    /**
     * Visits only the loaded chunks inside the square that bounds the radius, and keeps each
     * entity whose squared distance is at most radius squared. Radius 3 at x 15 covers chunks 0..1
     * on that axis.
     */
    fun getEntitiesWithinRadius(location: Location, radius: Double): List<Entity> {
        if (location.world == null) return emptyList()
        val list = mutableListOf<Entity>()

        (chunkRadiusMin(location.x, radius)..chunkRadiusMax(location.x, radius)).forEach { x ->
            (chunkRadiusMin(location.z, radius)..chunkRadiusMax(location.z, radius)).forEach { z ->
                if (location.world!!.isChunkLoaded(x, z))
                    location.world!!.getChunkAt(x, z).entities.forEach { entity ->
                        if (entity.location.distanceSquared(location) <= radius * radius) list.add(entity)
                    }
            }
        }

        // Returns a read-only copy, so callers cannot change the working list.
        return list.toList()
    }

    fun createSafeExplosion(location: Location, power: Float) {
        // no fire and no block damage
        location.world?.createExplosion(location.x, location.y, location.z, power, false, false)
    }



    /**
     * False when any component is infinite. NaN components also give false, because every
     * comparison with NaN is false.
     */
    fun isFinite(vector: Vector) = abs(vector.x) <= Double.MAX_VALUE && abs(vector.y) <= Double.MAX_VALUE && abs(vector.z) <= Double.MAX_VALUE

    private fun squaredDifference(x: Int, y: Int) = (x - y) * (x - y)

    /**
     * Keeps columns whose squared horizontal distance is strictly below radius², in layers from
     * center Y up to but not including Y + height.
     */
    fun cylinder(center: Vector, radius: Double, height: Int): Set<Vector> {
        // Radius 1.0 keeps only the centre column, since neighbours at squared distance 1 are not
        // strictly below 1. A height of 0 or less gives an empty set.
        val set = mutableSetOf<Vector>()

        (center.blockX - radius.toInt()..center.blockX + radius.toInt()).forEach { x ->
            (center.blockZ - radius.toInt()..center.blockZ + radius.toInt()).forEach { z ->
                (center.blockY until center.blockY + height).forEach { y ->
                    if (squaredDifference(center.blockX, x) + squaredDifference(center.blockZ, z) < radius * radius) set.add(Vector(x.toDouble(),y.toDouble(),z.toDouble()))
                }
            }
        }

        return set.toSet()
    }

    /**
     * Keeps points strictly inside the radius.
     */
    fun sphere(center: Vector, radius: Double): Set<Vector> {
        // Checks a box that reaches radius.toInt() blocks each way on every axis. Radius 2.5 keeps
        // offset (2,1,1) at squared distance 6 but drops (2,2,0) at 8.
        val set = mutableSetOf<Vector>()

        (center.blockX - radius.toInt()..center.blockX + radius.toInt()).forEach { x ->
            (center.blockZ - radius.toInt()..center.blockZ + radius.toInt()).forEach { z ->
                (center.blockY - radius.toInt()..center.blockY + radius.toInt()).forEach { y ->
                    if (squaredDifference(center.blockX, x) + squaredDifference(center.blockZ, z) + squaredDifference(center.blockY, y) < radius * radius) set.add(Vector(x.toDouble(),y.toDouble(),z.toDouble()))
                }
            }
        }

        return set.toSet()
    }
}
