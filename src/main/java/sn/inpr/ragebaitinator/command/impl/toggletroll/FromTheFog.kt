package sn.inpr.ragebaitinator.command.impl.toggletroll

import com.github.retrooper.packetevents.protocol.entity.type.EntityTypes
import com.github.retrooper.packetevents.protocol.player.GameMode
import com.github.retrooper.packetevents.protocol.player.TextureProperty
import com.github.retrooper.packetevents.protocol.player.UserProfile
import com.github.retrooper.packetevents.protocol.util.LegacyComponent
import com.github.retrooper.packetevents.wrapper.play.server.WrapperPlayServerDestroyEntities
import com.github.retrooper.packetevents.wrapper.play.server.WrapperPlayServerEntityHeadLook
import com.github.retrooper.packetevents.wrapper.play.server.WrapperPlayServerEntityRelativeMoveAndRotation
import com.github.retrooper.packetevents.wrapper.play.server.WrapperPlayServerEntityRotation
import com.github.retrooper.packetevents.wrapper.play.server.WrapperPlayServerPlayerInfoRemove
import com.github.retrooper.packetevents.wrapper.play.server.WrapperPlayServerPlayerInfoUpdate
import com.github.retrooper.packetevents.wrapper.play.server.WrapperPlayServerSpawnEntity
import com.github.retrooper.packetevents.wrapper.play.server.WrapperPlayServerTeams
import io.github.retrooper.packetevents.util.SpigotReflectionUtil
import java.util.EnumSet
import java.util.UUID
import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.floor
import kotlin.math.hypot
import kotlin.math.sin
import net.kyori.adventure.text.format.NamedTextColor
import org.bukkit.FluidCollisionMode
import org.bukkit.Location
import org.bukkit.Material
import org.bukkit.SoundCategory
import org.bukkit.World
import org.bukkit.command.CommandSender
import sn.inpr.ragebaitinator.command.def.Args
import sn.inpr.ragebaitinator.command.def.BaseToggleTroll
import sn.inpr.ragebaitinator.command.def.CommandInfo
import sn.inpr.ragebaitinator.command.def.Param
import sn.inpr.ragebaitinator.command.def.Parameter
import sn.inpr.ragebaitinator.command.def.RemoveReason
import sn.inpr.ragebaitinator.type.RbPlayer
import sn.inpr.ragebaitinator.utility.LocationUtil
import sn.inpr.ragebaitinator.utility.MathUtil

/*
 * Something starts watching from the fog. A player's figure appears in the distance, in plain
 * sight, and after a while walks toward the player. Look at it for a moment, let it get too close
 * or leave it long enough and it vanishes, to appear again later.
 */
@CommandInfo(
    name = "fromthefog",
    description = "You can't see him, but I promise, he can see you.",
    category = CommandInfo.Category.ILLUSIONS,
    icon = Material.PLAYER_HEAD,
    attributes = [CommandInfo.Attribute.LOGOUT, CommandInfo.Attribute.DEATH]
)
class FromTheFog : BaseToggleTroll() {
    private val interval = Param(
        Int::class,
        "Interval",
        "The average amount of seconds between each appearance.",
        true,
        emptyList(),
        false,
        emptyList(),
        90,
        5..3600,
        null
    )

    override val syntax: List<Parameter<*>> = super.withTarget(interval)

    override fun init(sender: CommandSender, target: RbPlayer, args: Args): String {
        setField(target, "interval", args[interval])
        scheduleAppearance(target)
        return placeholdersOr(
            "init",
            "%prefix% %c2%Something has started watching %c1%%player% %c2%from the fog",
            target
        ).toString()
    }

    override fun deinit(sender: CommandSender, target: RbPlayer): String {
        return placeholdersOr("deinit", "%prefix% %c2%Whatever was watching %c1%%player% %c2%has gone", target)
            .toString()
    }

    override fun onRemovePlayer(player: RbPlayer, reason: RemoveReason) {
        // On logout nothing is sent, since there is no client left to receive it. The field is
        // still cleared either way.
        despawn(player, notify = reason != RemoveReason.LOGOUT)
    }

    private fun scheduleAppearance(player: RbPlayer, delay: Long? = null) {
        // The interval is stored in seconds and turned into ticks here. At the default of 90 that
        // is 1800 ticks, so the next appearance comes after a random 900 to 2700 ticks.
        val interval = ((rawField(player, "interval") as Int?) ?: 90) * 20.0
        setTask(
            player,
            { appear(player) },
            delay ?: MathUtil.random(interval * 0.5, interval * 1.5).toLong()
        )
    }

    /*
     * A column with solid ground and two clear blocks above it, within six blocks of the player's
     * height, from which the figure's head is in clear view of the player's eyes. No such column,
     * no figure.
     */
    private fun findSpot(player: RbPlayer): Location? {
        val world = player.world
        val eye = player.eyeLocation
        // Each rejected candidate just moves on to the next try. After twelve failures the caller
        // gets null.
        repeat(12) {
            val candidate = LocationUtil.locationRelativeYaw(
                player,
                MathUtil.random(100, 261),
                MathUtil.random(MIN_DISTANCE, MAX_DISTANCE)
            )
            val x = candidate.blockX
            val z = candidate.blockZ
            // This is checked before any block lookup so that probing a column never loads a
            // chunk.
            if (!world.isChunkLoaded(x shr 4, z shr 4)) return@repeat
            // The scan runs from the top down, so the highest floor wins. With the player at
            // blockY 64 it checks 70 down to 58.
            val floorY = ((player.location.blockY + 6) downTo (player.location.blockY - 6))
                .firstOrNull { y ->
                    world.getBlockAt(x, y, z).type.isSolid
                            && !world.getBlockAt(x, y + 1, z).type.isSolid
                            && !world.getBlockAt(x, y + 1, z).isLiquid
                            && !world.getBlockAt(x, y + 2, z).type.isSolid
                            && !world.getBlockAt(x, y + 2, z).isLiquid
                } ?: return@repeat
            // The spot is centred in the block, with the feet standing on top of the floor block.
            val spot = Location(world, x + 0.5, floorY + 1.0, z + 0.5)
            val underEyes = spot.clone().add(0.0, EYE_HEIGHT, 0.0)
            val toEyes = underEyes.toVector().subtract(eye.toVector())
            // Passable blocks are ignored and fluids never block the ray. A null hit means nothing
            // solid lies between the player's eyes and the figure's eyes.
            if (world.rayTraceBlocks(eye, toEyes.clone().normalize(), toEyes.length(),
                    FluidCollisionMode.NEVER, true) == null) return spot
        }
        return null
    }

    private fun lookAt(figure: Location, player: RbPlayer): Pair<Float, Float> {
        val eye = player.eyeLocation
        val dx = eye.x - figure.x
        val dy = eye.y - (figure.y + EYE_HEIGHT)
        val dz = eye.z - figure.z
        // This follows the game's yaw convention, where 0 faces +Z and 90 faces -X. A player
        // straight along +Z from the figure gives dx = 0 and dz > 0, so yaw is 0.
        val yaw = Math.toDegrees(atan2(-dx, dz)).toFloat()
        // Pitch comes out negative when the player's eyes are above the figure's, which is the
        // game's sign for looking up.
        val pitch = -Math.toDegrees(atan2(dy, hypot(dx, dz))).toFloat()
        return yaw to pitch
    }

    private fun appear(player: RbPlayer) {
        // A dead player counts the same as finding no spot, so the retry comes after 200 ticks
        // (ten seconds).
        val spot = if (player.isDead) null else findSpot(player)
        if (spot == null) {
            // Nothing safe to show right now; try again in a bit.
            scheduleAppearance(player, 200)
            return
        }
        val (yaw, pitch) = lookAt(spot, player)
        // The name is eight characters, within the sixteen allowed for player names. It also keeps
        // the team name "rb_fog_" plus the name at fifteen characters.
        val name = "hb" + UUID.randomUUID().toString().substring(0, 6)
        val figure = Figure(
            entityId = SpigotReflectionUtil.generateEntityId(),
            uuid = UUID.randomUUID(),
            name = name,
            location = spot
        )
        val profile = UserProfile(
            figure.uuid, name, listOf(TextureProperty("textures", SKIN_VALUE, SKIN_SIGNATURE))
        )
        val hiddenName = WrapperPlayServerTeams.ScoreBoardTeamInfo(
            LegacyComponent.empty(), LegacyComponent.empty(), LegacyComponent.empty(),
            WrapperPlayServerTeams.NameTagVisibility.NEVER,
            WrapperPlayServerTeams.CollisionRule.NEVER,
            NamedTextColor.WHITE,
            WrapperPlayServerTeams.OptionData.NONE
        )
        // The figure is stored before any packets go out, so watch and despawn can always find it.
        setField(player, "figure", figure)
        player.sendPacketSilently(*arrayOf(
            // The player entry has to exist before the body spawns; it is kept out of the tab list.
            WrapperPlayServerPlayerInfoUpdate(
                EnumSet.of(
                    WrapperPlayServerPlayerInfoUpdate.Action.ADD_PLAYER,
                    WrapperPlayServerPlayerInfoUpdate.Action.UPDATE_LISTED
                ),
                WrapperPlayServerPlayerInfoUpdate.PlayerInfo(profile, false, 0, GameMode.SURVIVAL, null, null)
            ),
            // No nametag, no collision.
            WrapperPlayServerTeams(
                figure.team, WrapperPlayServerTeams.TeamMode.CREATE, hiddenName, name
            ),
            WrapperPlayServerSpawnEntity(
                figure.entityId, figure.uuid, EntityTypes.PLAYER,
                com.github.retrooper.packetevents.protocol.world.Location(spot.x, spot.y, spot.z, yaw, pitch),
                yaw, 0, null
            ),
            WrapperPlayServerEntityHeadLook(figure.entityId, yaw)
        ))
        // The figure is checked every two ticks until it despawns.
        setTaskTimer(player, { watch(player) }, CHECK_PERIOD, CHECK_PERIOD)
    }

    private fun isLookedAt(player: RbPlayer, figure: Figure): Boolean {
        val eye = player.eyeLocation
        val toEyes = figure.location.clone().add(0.0, EYE_HEIGHT, 0.0).toVector()
            .subtract(eye.toVector())
        val direction = toEyes.clone().normalize()
        // A cosine of 0.94 means the figure must be within about 20 degrees of where the player is
        // facing.
        return eye.direction.dot(direction) > LOOK_COSINE
                && player.world.rayTraceBlocks(eye, direction, toEyes.length(),
            FluidCollisionMode.NEVER, true) == null
    }

    private fun watch(player: RbPlayer) {
        val figure = rawField(player, "figure") as Figure?
        if (figure == null || !player.isOnline) return scheduleAppearance(player)
        figure.age += CHECK_PERIOD.toInt()
        // Any check without a clear look resets the count. Six ticks therefore takes three checks
        // in a row.
        figure.lookTicks = if (isLookedAt(player, figure)) figure.lookTicks + CHECK_PERIOD.toInt() else 0
        // An approach distance of 64 squared is 8 blocks. Walking already stops at 12, so only the
        // player closing in can trigger this.
        if (player.isDead || player.world != figure.location.world
            || figure.age >= MAX_LIFETIME_TICKS || figure.lookTicks >= LOOK_TICKS
            || figure.stuckTicks >= MAX_STUCK_TICKS
            || player.location.distanceSquared(figure.location) < MIN_APPROACH_DISTANCE_SQUARED
        ) {
            despawn(player, notify = true)
            return scheduleAppearance(player)
        }
        // When walk returns false, the figure is within 12 blocks horizontally and only keeps
        // turning to face the player.
        if (figure.age >= figure.walkAfter && walk(player, figure)) return
        // Age moves in steps of two, so this fires on every fifth check, about every ten ticks. It
        // only happens when no step was taken this check.
        if (figure.age % 10 == 0) {
            val (yaw, pitch) = lookAt(figure.location, player)
            player.sendPacketSilently(*arrayOf(
                WrapperPlayServerEntityRotation(figure.entityId, yaw, pitch, true),
                WrapperPlayServerEntityHeadLook(figure.entityId, yaw)
            ))
        }
    }

    /*
     * Ground under a point, searching down from one block above the given height; null over
     * ledges, voids and unloaded chunks, so the figure stops rather than walking off a cliff.
     */
    private fun floorAt(world: World, x: Double, z: Double, fromY: Double): Double? {
        val bx = floor(x).toInt()
        val bz = floor(z).toInt()
        if (!world.isChunkLoaded(bx shr 4, bz shr 4)) return null
        // The search starts one block above the current feet height. For fromY 64.0 it checks feet
        // heights 65 down to 62, which allows one block up or three blocks down.
        val target = floor(fromY).toInt() + 1
        return ((target downTo target - 3).firstOrNull { y ->
            world.getBlockAt(bx, y - 1, bz).type.isSolid
                    && !world.getBlockAt(bx, y, bz).type.isSolid
                    && !world.getBlockAt(bx, y, bz).isLiquid
                    && !world.getBlockAt(bx, y + 1, bz).type.isSolid
                    && !world.getBlockAt(bx, y + 1, bz).isLiquid
        } ?: return null).toDouble()
    }

    /*
     * One step toward the player along terrain that exists, trying the detours in turn. Sends a
     * relative move with rotation and a head look. Returns false when close enough or without a
     * world, true otherwise, including when no step was possible.
     */
    private fun walk(player: RbPlayer, figure: Figure): Boolean {
        val here = figure.location
        val world = here.world ?: return false
        val dx = player.location.x - here.x
        val dz = player.location.z - here.z
        // Only horizontal distance counts here. Height differences do not stop the walk.
        if (hypot(dx, dz) <= STOP_DISTANCE) return false
        // This is a plain math angle, so cos gives the x part and sin gives the z part.
        val heading = atan2(dz, dx)
        for (turn in detours) {
            // The first detour with a floor wins. Straight ahead is always tried first.
            val x = here.x + cos(heading + turn) * STEP_DISTANCE
            val z = here.z + sin(heading + turn) * STEP_DISTANCE
            val floor = floorAt(world, x, z, here.y) ?: continue
            val spot = Location(world, x, floor, z)
            val (yaw, pitch) = lookAt(spot, player)
            player.sendPacketSilently(*arrayOf(
                WrapperPlayServerEntityRelativeMoveAndRotation(
                    figure.entityId, x - here.x, floor - here.y, z - here.z, yaw, pitch, true
                ),
                WrapperPlayServerEntityHeadLook(figure.entityId, yaw)
            ))
            here.x = x
            here.y = floor
            here.z = z
            figure.stuckTicks = 0
            // At 0.08 per step, 0.7 is reached after nine steps, so a footstep sounds about every
            // 18 ticks.
            figure.stride += STEP_DISTANCE
            if (figure.stride >= STRIDE) {
                figure.stride = 0.0
                footstep(player, here)
            }
            return true
        }
        // Every way ahead has a drop; stand still and eventually give up.
        figure.stuckTicks += CHECK_PERIOD.toInt()
        return true
    }

    /*
     * Plays the step sound of the block under the figure to the player only, at the figure's
     * position.
     */
    private fun footstep(player: RbPlayer, at: Location) {
        val world = at.world ?: return
        // The sound comes from the block below the feet, the same block floorAt required to be
        // solid.
        val ground = world.getBlockAt(at.blockX, at.blockY - 1, at.blockZ)
        val stepSound = ground.blockData.soundGroup.stepSound
        player.playSound(at, stepSound, SoundCategory.PLAYERS, FOOTSTEP_VOLUME,
            MathUtil.random(0.7F, 0.9F))
    }

    private fun despawn(player: RbPlayer, notify: Boolean) {
        // Taking the field clears it, so a second despawn does nothing. That holds even when the
        // figure was never sent or the player is gone.
        val figure = rawTakeField(player, "figure") as Figure? ?: return
        if (notify && player.isOnline) {
            player.sendPacketSilently(*arrayOf(
                WrapperPlayServerDestroyEntities(figure.entityId),
                WrapperPlayServerPlayerInfoRemove(figure.uuid),
                WrapperPlayServerTeams(
                    figure.team, WrapperPlayServerTeams.TeamMode.REMOVE,
                    null as WrapperPlayServerTeams.ScoreBoardTeamInfo?
                )
            ))
        }
    }

    /**
     * The location is changed in place by walk and always holds the figure's feet.
     */
    private class Figure(val entityId: Int, val uuid: UUID, name: String, val location: Location) {
        var age = 0
        var lookTicks = 0

        // How long the figure stands still after appearing, in ticks.
        val walkAfter = MathUtil.random(MIN_WALK_DELAY_TICKS, MAX_WALK_DELAY_TICKS)
        var stuckTicks = 0
        var stride = 0.0
        val team = "rb_fog_$name"
    }

    private companion object {
        // Signed skin texture for the figure.
        const val SKIN_VALUE = "ewogICJ0aW1lc3RhbXAiIDogMTc5MzkyMDQ5NzU5NSwKICAicHJvZmlsZUlkIiA6ICI2YTk0NGIzZmU1ZTg0NGYwOTRiODkxN2RlODNkNjZiZSIsCiAgInByb2ZpbGVOYW1lIiA6ICJIZXJvYnJpbmVfTUMiLAogICJzaWduYXR1cmVSZXF1aXJlZCIgOiB0cnVlLAogICJ0ZXh0dXJlcyIgOiB7CiAgICAiU0tJTiIgOiB7CiAgICAgICJ1cmwiIDogImh0dHA6Ly90ZXh0dXJlcy5taW5lY3JhZnQubmV0L3RleHR1cmUvN2VkN2VlYzQ0NmNjOWRlNzRjZmQ3NDI5ZGQ2MDZkOTc0ZDc2YmVhODk2MWIyYzgxMDUxYzY3OGQxMDA5NzFhYyIKICAgIH0KICB9Cn0="
        const val SKIN_SIGNATURE = "vAjCjMb7cHBuJTzNcFH6mwXo2EDfG9Y8wF2gAqZJXlac6V/iL4rB7dtBYLPo4A+eMak6PsSUehE6NWSk+YxDSXXkdKAn+lR8g+NNZ5PnBELEGRK8Lo5U3jRdJEM+XHzbrgClA8mHMcEM25bP9MnwMruTpvRuO9FnL86py+gfgDHVpBrUwC+yh6Ui6AA58g8o3Iy/oj7Aq2kF2HWSjrjLUKQuwQ8CeA/DpzECEz0hCHoBxqnVS6UGDASBZFfSIzDICezNXTowoczMTl5AOEm2/wYXhdqLY1GrsgNDIsxN5jKNCodathz1vTLs9/4DVkpZ5hCeL7qcC7nZ9LGT85VJjm34UXg+HobasHRYyHrPICB0+hoSa18uqrspDdw2RbU0XLMsqIqg9GI7+DRmPi3o4jBcAPy9ujYc1OjGhjCsuQE24L9MgeH5H/vlDN66DABxrBC3SuAZfbZaNXLBKV4GkiksaIbwe0O3Chjn4r6kPZhTEnwR/6JOQS2TrVod8bDwu1q0ygtSDkWNzOQsZhwWo5TSx4gdexD6472i/asMcYI1bXZolErr0wXVntvZMusWTraTso3OY5GH4s3nB/wps4auSu4MgiLiTzfImzw57fSHUdNA9aqAXd1JehzUx2BIIf75+tooLAf4jGt1PWLE16vcaW6lSZQixZCtIPRzMwU="

        const val MIN_DISTANCE = 18.0
        const val MAX_DISTANCE = 28.0

        // ~45 seconds watching at most before giving up and vanishing.
        const val MAX_LIFETIME_TICKS = 900
        /**
         * This is 8 blocks, squared so it can be compared against distanceSquared.
         */
        const val MIN_APPROACH_DISTANCE_SQUARED = 64.0

        // ~0.3 seconds of actually looking before it vanishes.
        const val LOOK_TICKS = 6
        const val LOOK_COSINE = 0.94
        const val EYE_HEIGHT = 1.62
        /**
         * This is in ticks. The age, look and stuck counters all advance by this amount on each
         * check.
         */
        const val CHECK_PERIOD = 2L

        // 3 to 7 seconds after appearing before it starts walking in.
        const val MIN_WALK_DELAY_TICKS = 60
        const val MAX_WALK_DELAY_TICKS = 140

        // 0.08 blocks per 2 ticks (~0.8 m/s).
        const val STEP_DISTANCE = 0.08
        /**
         * The figure stops walking once within 12 blocks horizontally.
         */
        const val STOP_DISTANCE = 12.0

        // Footstep cadence: one sound per 0.7 blocks walked.
        const val STRIDE = 0.7
        /**
         * A volume above 1 stretches how far away the sound can be heard, rather than making it
         * louder up close.
         */
        const val FOOTSTEP_VOLUME = 1.5F

        // Six seconds without a way forward and it gives the whole thing up.
        const val MAX_STUCK_TICKS = 120

        // Turns tried in order when the way straight ahead has no floor: straight in, then 45 and
        // 90 degrees to either side.
        val detours = listOf(0.0, 45.0, -45.0, 90.0, -90.0).map { Math.toRadians(it) }
    }
}
