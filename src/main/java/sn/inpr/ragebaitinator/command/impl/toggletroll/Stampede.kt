/*
 * Spawns six cows on open, solid ground near either the target or the command sender, then steers
 * them each tick toward the target through the server's internal pathfinder. A cow that gets
 * within one block of the target fires a damage event. The herd set is stored as a per-player
 * field named "herd". The tick task, the removal hook and the damage listener all read that field,
 * so init stores it before any cow spawns or the timer starts. The troll ends itself once every
 * cow is gone.
 */
package sn.inpr.ragebaitinator.command.impl.toggletroll

import java.lang.reflect.Method
import kotlin.math.abs
import kotlin.math.max

import org.bukkit.Bukkit
import org.bukkit.Location
import org.bukkit.Material
import org.bukkit.command.CommandSender
import org.bukkit.damage.DamageSource
import org.bukkit.damage.DamageType
import org.bukkit.entity.Cow
import org.bukkit.entity.Creature
import org.bukkit.entity.Player
import org.bukkit.event.entity.EntityDamageByEntityEvent
import org.bukkit.event.entity.EntityDamageEvent

import sn.inpr.ragebaitinator.command.def.Args
import sn.inpr.ragebaitinator.command.def.BaseToggleTroll
import sn.inpr.ragebaitinator.command.def.CommandInfo
import sn.inpr.ragebaitinator.command.def.Param
import sn.inpr.ragebaitinator.command.def.RemoveReason
import sn.inpr.ragebaitinator.listeners.EntityDamageSubscriber
import sn.inpr.ragebaitinator.type.RbPlayer

@CommandInfo(
    name = "stampede",
    description = "Unleashes a herd of cows on a player.",
    category = CommandInfo.Category.HAZARDS,
    icon = Material.COW_SPAWN_EGG,
    attributes = [CommandInfo.Attribute.LOGOUT, CommandInfo.Attribute.DEATH]
)
class Stampede: BaseToggleTroll(), EntityDamageSubscriber {

    companion object {
        /**
         * Passed as the speed argument to the pathfinder's moveTo on every route refresh.
         */
        private const val PURSUIT_SPEED_MULTIPLIER = 2.4
    }

    private val fromShooter = Param(
        Boolean::class,
        "From Shooter", "Should the cows be spawned from the shooter?",
        optional = true,
        default = false
    )

    override val syntax = withTarget(fromShooter)

    override fun init(sender: CommandSender, target: RbPlayer, args: Args): String {
        val fromShooter = args[this.fromShooter]

        // The sender's location is used only when the sender is a player, the option is on and
        // both are in the same world. Otherwise, for example when the console runs the command,
        // the herd starts at the target.
        val herdLocation = if (sender is Player && fromShooter && sender.world == target.world) {
            sender.location.clone()
        } else {
            target.location.clone()
        }

        val positions = safePositions(herdLocation, target.location)
        // safePositions stops at six positions, so fewer means every ring up to radius 5 was
        // searched without success. The command aborts before any cow spawns.
        if (positions.size < 6) {
            return errPlaceholdersOr(
                "noSafeLocation",
                "%prefix% &cCould not find enough safe ground for the herd.",
                target
            ).toString()
        }

        val herd = mutableSetOf<Creature>()
        val navigators = mutableMapOf<Creature, CowNavigation>()
        // Stored before spawning, so the field refers to the same set that each spawned cow is
        // added to.
        setField(target, "herd", herd)
        try {
            positions.forEach { position ->
                val cow = position.world!!.spawn(position, Cow::class.java)
                herd += cow
                navigators[cow] = CowNavigation(cow)
            }
        } catch (e: Exception) {
            return errPlaceholdersOr(
                "spawnFailed",
                "%prefix% &cCould not spawn the herd or initialize cow navigation on this server.",
                target
            ).toString()
        }

        var ticks = 0
        // Delay 0 and period 1, so the task runs every tick from the start.
        setTaskTimer(target, {
            // Re-read on every run; if the field is gone, the run does nothing.
            val herd = rawField(target, "herd") as MutableSet<Creature>? ?: return@setTaskTimer
            // Paths are recalculated every 10 ticks
            val refreshRoute = ticks++ % 10 == 0

            try {
                // Iterates a copy so cows can be removed from herd inside the loop.
                herd.toList().forEach { cow ->
                    if (!cow.isValid || cow.isDead) {
                        herd.remove(cow)
                        navigators.remove(cow)
                        cow.remove()
                        return@forEach
                    }

                    // Cows in another world are halted on refresh ticks and skip both attacking
                    // and pursuit.
                    if (cow.world != target.world) {
                        if (refreshRoute) {
                            navigators[cow]?.stop()
                        }
                        return@forEach
                    }

                    val bukkitTarget = target.bukkit
                    // A squared distance of at most 1.0 means within one block. For example, a cow
                    // offset 0.6 east and 0.6 north gives 0.72 and hits. A cow hits again on every
                    // tick it stays in range.
                    if (bukkitTarget != null && cow.location.distanceSquared(target.location) <= 1.0) {
                        val source = DamageSource.builder(DamageType.MOB_ATTACK)
                            .withCausingEntity(cow)
                            .withDirectEntity(cow)
                            .withDamageLocation(cow.location)
                            .build()
                        // Fired with base damage 1.0 so that other listeners can cancel or change
                        // it. The damage applied is whatever event.damage holds after they run.
                        val event = EntityDamageByEntityEvent(
                            cow,
                            bukkitTarget,
                            EntityDamageEvent.DamageCause.ENTITY_ATTACK,
                            source,
                            1.0
                        )
                        Bukkit.getPluginManager().callEvent(event)
                        if (!event.isCancelled) {
                            target.damage(event.damage, cow)
                        }
                    }

                    if (refreshRoute) {
                        navigators[cow]?.moveTo(target.location)
                    }
                }
                // Ends the troll with DONE once every cow has died or become invalid.
                if (herd.isEmpty()) {
                    removePlayer(target, RemoveReason.DONE)
                }
            } catch (exception: Exception) {
                // Failures from reflective navigation calls are logged and reported to the sender.
                Bukkit.getLogger().warning("Stampede navigation failed for ${target.name}: $exception")
                sender.sendMessage(
                    errPlaceholdersOr(
                        "navigationFailed",
                        "%prefix% Stampede stopped because cow navigation failed.",
                        target
                    ).toString()
                )
            }
        }, 0, 1)


        return placeholdersOr("init", "%prefix% %c1%%player% %c2%just made some cows really angry", target).toString()
    }

    override fun deinit(sender: CommandSender, target: RbPlayer): String =
        placeholdersOr("deinit", "%prefix% %c1%%player% %c2%is no longer being chased by cows", target).toString()

    /**
     * Removes every cow in the player's herd, whatever the removal reason.
     */
    override fun onRemovePlayer(player: RbPlayer, reason: RemoveReason) {
        rawField(player, "herd")?.let {
            (it as MutableSet<Creature>).forEach { cow ->
                cow.remove()
            }
        }
    }

    override fun onEntityDamage(event: EntityDamageEvent) {
        val creature = event.entity as? Creature ?: return
        // Checks the hit creature against the herds of all players that currently have one stored.
        event.cancelIf(rawFieldEntries("herd").any { (it.second as MutableSet<Creature>).contains(creature) })
    }

    // Drives the cow's server-side pathfinder through reflection
    class CowNavigation(cow: Cow) {
        private val navigation: Any
        private val moveTo: Method
        private val stop: Method

        /**
         * Looks up getHandle on the cow, getNavigation on the handle, then moveTo(double, double,
         * double, double) and stop() on the navigation. A missing method throws, and require
         * throws if moveTo does not return a primitive boolean.
         */
        init {
            val handle = cow.javaClass.getMethod("getHandle").invoke(cow)
            navigation = handle.javaClass.getMethod("getNavigation").invoke(handle)
            moveTo = navigation.javaClass.getMethod(
                "moveTo",
                Double::class.javaPrimitiveType,
                Double::class.javaPrimitiveType,
                Double::class.javaPrimitiveType,
                Double::class.javaPrimitiveType
            )
            require(moveTo.returnType == Boolean::class.javaPrimitiveType)
            stop = navigation.javaClass.getMethod("stop")
        }

        /**
         * Called on refresh ticks with the target's current location.
         */
        fun moveTo(location: Location) {
            moveTo.invoke(
                navigation,
                location.x,
                location.y,
                location.z,
                PURSUIT_SPEED_MULTIPLIER
            )
        }

        fun stop() {
            stop.invoke(navigation)
        }
    }

    /**
     * Walks square rings of radius 0 to 5 around origin. A column is used only if it lies at least
     * 3 blocks horizontally from both origin and target. For each such column it tries height
     * offsets 0, 1, -1, 2 and -2. It takes the first height where the ground is occluding and not
     * magma, with two empty blocks above. It returns as soon as six positions are found.
     */
    private fun safePositions(origin: Location, target: Location): List<Location> {
        val world = origin.world ?: return emptyList()
        val positions = mutableListOf<Location>()

        for (radius in 0..5) {
            for (offsetX in -radius..radius) {
                for (offsetZ in -radius..radius) {
                    // Keeps only cells on the ring's edge. For example, radius 2 accepts (2, -1)
                    // but skips (1, 1), which radius 1 already covered.
                    if (max(abs(offsetX), abs(offsetZ)) != radius) continue

                    val x = origin.blockX + offsetX + 0.5
                    val z = origin.blockZ + offsetZ + 0.5
                    if (!farEnough(x, z, origin.x, origin.z) || !farEnough(x, z, target.x, target.z)) continue

                    for (offsetY in listOf(0, 1, -1, 2, -2)) {
                        val blockX = origin.blockX + offsetX
                        val blockY = origin.blockY + offsetY
                        val blockZ = origin.blockZ + offsetZ
                        // Keeps the floor, feet and head blocks inside the world's height limits.
                        if (blockY <= world.minHeight || blockY + 1 >= world.maxHeight) continue

                        val ground = world.getBlockAt(blockX, blockY - 1, blockZ)
                        if (
                            ground.type.isOccluding &&
                            ground.type != Material.MAGMA_BLOCK &&
                            world.getBlockAt(blockX, blockY, blockZ).isEmpty &&
                            world.getBlockAt(blockX, blockY + 1, blockZ).isEmpty
                        ) {
                            positions += Location(world, blockX + 0.5, blockY.toDouble(), blockZ + 0.5)
                            // One position per column: the first fitting height wins.
                            break
                        }
                    }

                    if (positions.size == 6) return positions
                }
            }
        }

        return positions
    }

    /**
     * Compares squared distance with 9.0, meaning 3 blocks, without a square root. For example, dx
     * 2 and dz 2 give 8, which is too close, while dx 3 and dz 0 give 9, which passes.
     */
    internal fun farEnough(x: Double, z: Double, referenceX: Double, referenceZ: Double): Boolean {
        val dx = x - referenceX
        val dz = z - referenceZ
        return dx * dx + dz * dz >= 9.0
    }
}
