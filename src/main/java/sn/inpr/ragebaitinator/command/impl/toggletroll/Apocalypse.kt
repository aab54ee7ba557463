/*
 * Spawns hostile monsters at a steady rate in dark spots around one player while the toggle is on.
 * init stores per-player fields for rate, cap, spawn budget and a set of spawned mob ids, then
 * starts a repeating task that calls tick; deinit only returns a message. Each tick drops dead
 * mobs from the set, adds to the budget and spends whole units on spawn. spawn picks a mob pool by
 * dimension and asks candidate for random spots until one passes every test. The field names
 * written in init must match the ones tick reads back.
 */
package sn.inpr.ragebaitinator.command.impl.toggletroll

import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import kotlin.math.PI
import kotlin.math.cos
import kotlin.math.floor
import kotlin.math.sin

import org.bukkit.Bukkit
import org.bukkit.Chunk
import org.bukkit.Difficulty
import org.bukkit.Location
import org.bukkit.Material
import org.bukkit.World
import org.bukkit.block.Block
import org.bukkit.command.CommandSender
import org.bukkit.entity.EntityType

import sn.inpr.ragebaitinator.command.def.Args
import sn.inpr.ragebaitinator.command.def.BaseToggleTroll
import sn.inpr.ragebaitinator.command.def.CommandInfo
import sn.inpr.ragebaitinator.command.def.CommandInfo.Attribute
import sn.inpr.ragebaitinator.command.def.CommandInfo.Category
import sn.inpr.ragebaitinator.command.def.Param
import sn.inpr.ragebaitinator.command.def.Parameter
import sn.inpr.ragebaitinator.type.RbPlayer
import sn.inpr.ragebaitinator.utility.LocationUtil
import sn.inpr.ragebaitinator.utility.MathUtil

@CommandInfo(
    name = "apocalypse",
    description = "The dead walk. Monsters spawn around a player much faster than usual.",
    category = Category.HAZARDS,
    icon = Material.WITHER_SKELETON_SKULL,
    attributes = [Attribute.LOGOUT, Attribute.DEATH],
)
class Apocalypse : BaseToggleTroll() {
    /**
     * Monsters per second, not per run; tick turns it into budget per run, so low rates still
     * spawn, just less often.
     */
    private val rate = param<Double>(
        "Rate",
        "How many monsters spawn around them every second (min $RATE_MIN, max 20).",
        default = RATE_DEFAULT,
        range = RATE_MIN..RATE_MAX
    )
    /**
     * Compared against the mobs set after tick has pruned it, so only spawned monsters that still
     * exist count toward it.
     */
    private val cap = param<Int>(
        "Cap",
        "The most monsters that can be alive at once from this (min $CAP_MIN, max $CAP_MAX).",
        default = CAP_DEFAULT,
        range = CAP_MIN..CAP_MAX
    )

    override val syntax = withTarget(rate, cap)

    override fun init(sender: CommandSender, target: RbPlayer, args: Args): String {
        setField(target, "rate", args.get(rate))
        setField(target, "cap", args.get(cap))
        // Starting at zero means the first spawn waits until the budget reaches one, which at the
        // default rate is the second run.
        setField(target, "budget", 0.0)
        // A new set on each activation, so a fresh toggle tracks none of the monsters from an
        // earlier one.
        setField(target, "mobs", ConcurrentHashMap.newKeySet<UUID>())
        // First run after twice PERIOD, then every PERIOD; tick's rate * PERIOD / 20.0 treats
        // twenty of these units as one second.
        setTaskTimer(target, { tick(target) }, PERIOD * 2, PERIOD)
        return placeholdersOr(
            "init",
            "%prefix% %c1%%player% %c2%is now living through the apocalypse",
            target
        ).toString()
    }

    override fun deinit(sender: CommandSender, target: RbPlayer): String {
        return placeholdersOr(
            "deinit",
            "%prefix% %c1%%player% %c2%is safe from the apocalypse for now",
            target
        ).toString()
    }

    @Suppress("UNCHECKED_CAST")
    private fun tick(player: RbPlayer) {
        // Skips this run when player.bukkit is null, without cancelling the task.
        val body = player.bukkit ?: return
        val world = body.world
        // Nothing is spawned or budgeted while the player is dead or the world is on peaceful
        // difficulty.
        if (player.isDead || world.difficulty == Difficulty.PEACEFUL) return

        val mobs = getField<MutableSet<UUID>>(player, "mobs") ?: return
        // Drops ids whose entity no longer exists or is no longer valid, so the cap counts only
        // monsters still around.
        mobs.removeIf {
            val entity = Bukkit.getEntity(it)
            entity == null || !entity.isValid
        }

        val rate = getField<Double>(player, "rate") ?: RATE_DEFAULT
        val cap = getField<Int>(player, "cap") ?: CAP_DEFAULT
        // Worked example: rate 1.0 adds 1.0 * 10 / 20 = 0.5 per run, one spawn every second run;
        // rate 20 adds 10, clamped to 5.0, so stored budget never exceeds five spawns.
        var budget = ((getField<Double>(player, "budget") ?: 0.0) + rate * PERIOD / 20.0)
            .coerceAtMost(5.0)

        var spawned = 0
        // Each pass costs one unit even when spawn finds no spot, so a failed attempt is not
        // retried on a later run.
        while (budget >= 1.0 && spawned < MAX_SPAWNS_PER_PERIOD && mobs.size < cap) {
            budget -= 1.0
            spawned++
            spawn(world, body.location)?.let(mobs::add)
        }
        // spawning stops while the cap is full, so the budget cannot build up
        // behind a wall of monsters and land all at once when one dies
        setField(player, "budget", if (mobs.size >= cap) 0.0 else budget)
    }

    /**
     * Returns the new entity's id, or null after ATTEMPTS rejected spots; any environment other
     * than nether and end uses the overworld pool.
     */
    private fun spawn(world: World, origin: Location): UUID? {
        val pool = when (world.environment) {
            World.Environment.NETHER -> NETHER
            World.Environment.THE_END -> END
            else -> OVERWORLD
        }
        repeat(ATTEMPTS) {
            // The first accepted spot wins, and random() draws uniformly, so repeated types in a
            // pool weight the pick.
            candidate(world, origin)?.let { return world.spawnEntity(it, pool.random()).uniqueId }
        }
        return null
    }

    // A spawn location around the player, in a loaded, entity-ticking chunk
    // (never force one), dark enough for monsters, clear of other players,
    // with solid footing and room to stand.
    private fun candidate(world: World, origin: Location): Location? {
        // Picks a point on a ring 24 to 128 blocks from the player, measured horizontally.
        val angle = MathUtil.random(0.0, 2 * PI)
        val distance = MathUtil.random(MIN_DISTANCE, MAX_DISTANCE)
        val x = floor(origin.x + cos(angle) * distance).toInt()
        val z = floor(origin.z + sin(angle) * distance).toInt()
        // x shr 4 gives the chunk coordinate rounded down, e.g. x = -1 is chunk -1; testing
        // isChunkLoaded first means getChunkAt only reads an already loaded chunk.
        if (!world.isChunkLoaded(x shr 4, z shr 4)) return null
        if (world.getChunkAt(x shr 4, z shr 4).loadLevel != Chunk.LoadLevel.ENTITY_TICKING) return null

        val floor = world.minHeight + 2
        // Leaves SPAWN_HEIGHT blocks of headroom under the build limit; heights -64 to 320 give
        // floor -62 and ceil 316.
        val ceil = world.maxHeight - (SPAWN_HEIGHT + 1)
        if (floor >= ceil) return null

        // probe either from the surface or near the player's height
        var y = if (MathUtil.randomBool()) world.getHighestBlockYAt(x, z) + 1
        else MathUtil.random(origin.blockY - HEIGHT_RANGE, origin.blockY + HEIGHT_RANGE)
        y = y.coerceIn(floor, ceil)
        // settle down through passable blocks onto the ground, at most 12 steps
        for (dropped in 0 until 12) {
            // If the probe is still over air after 12 steps, the ground test below rejects the
            // spot.
            if (y <= floor || !world.getBlockAt(x, y - 1, z).isPassable) break
            y--
        }

        val feet = world.getBlockAt(x, y, z)
        val ground = world.getBlockAt(x, y - 1, z)
        // Ground must be solid, not passable, and not a block that hurts on contact.
        if (ground.isPassable || !ground.type.isSolid || ground.harmfulGround()) return null
        // Every block from the feet up through SPAWN_HEIGHT must be passable and free of liquid,
        // fire, cobweb and berry bushes.
        for (headroom in 0 until SPAWN_HEIGHT) {
            val space = world.getBlockAt(x, y + headroom, z)
            if (!space.isPassable || space.harmful()) return null
        }

        // only spots dark enough for monsters
        if (feet.lightFromBlocks > MAX_BLOCK_LIGHT) return null
        // Sky light at the feet may reach MAX_SKY_LIGHT, while block light must be zero.
        if (LocationUtil.getInternalSkyLight(feet) > MAX_SKY_LIGHT) return null

        val spot = Location(world, x + 0.5, y.toDouble(), z + 0.5)
        // Rejects spots within MIN_DISTANCE of any player in the world, compared squared (24 * 24
        // = 576).
        if (world.players.any { it.location.distanceSquared(spot) < MIN_DISTANCE * MIN_DISTANCE }) return null
        return spot
    }

    private fun Block.harmful(): Boolean =
        isLiquid || type.name.contains("FIRE") || type == Material.COBWEB || type == Material.SWEET_BERRY_BUSH

    private fun Block.harmfulGround(): Boolean =
        type == Material.MAGMA_BLOCK || type == Material.CACTUS || type == Material.CAMPFIRE || type == Material.SOUL_CAMPFIRE

    private companion object {
        private const val RATE_MIN = 0.1
        private const val RATE_MAX = 20.0
        private const val RATE_DEFAULT = 1.0

        private const val CAP_MIN = 1
        private const val CAP_MAX = 200
        private const val CAP_DEFAULT = 40

        const val MIN_DISTANCE = 24.0
        const val MAX_DISTANCE = 128.0
        const val MAX_BLOCK_LIGHT = 0
        const val MAX_SKY_LIGHT = 7
        const val HEIGHT_RANGE = 24
        const val SPAWN_HEIGHT = 3
        const val ATTEMPTS = 24
        const val PERIOD = 10L
        /**
         * Limits spawns per run even when the budget would allow more.
         */
        const val MAX_SPAWNS_PER_PERIOD = 5

        /**
         * Duplicates set the odds: a zombie is 3 of 11 picks, a witch 1 of 11.
         */
        val OVERWORLD = listOf(
            EntityType.ZOMBIE, EntityType.ZOMBIE, EntityType.ZOMBIE,
            EntityType.SKELETON, EntityType.SKELETON,
            EntityType.SPIDER, EntityType.SPIDER,
            EntityType.CREEPER, EntityType.CREEPER,
            EntityType.WITCH, EntityType.ENDERMAN,
        )
        val NETHER = listOf(
            EntityType.ZOMBIFIED_PIGLIN, EntityType.ZOMBIFIED_PIGLIN, EntityType.ZOMBIFIED_PIGLIN,
            EntityType.MAGMA_CUBE, EntityType.SKELETON, EntityType.WITHER_SKELETON,
        )
        val END = listOf(EntityType.ENDERMAN)
    }
}
