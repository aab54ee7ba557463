/*
 * Rains squids around a targeted player while the troll is active. init starts a repeating task
 * that spawns a squid above a random point near the target, tags it with a persistent-data marker,
 * and schedules its removal 100 ticks later. onEntityDamage uses that marker to cancel damage to
 * these squids until they are removed.
 */
package sn.inpr.ragebaitinator.command.impl.toggletroll

import org.bukkit.Material
import org.bukkit.NamespacedKey
import org.bukkit.command.CommandSender
import org.bukkit.entity.Entity
import org.bukkit.entity.Squid
import org.bukkit.event.entity.EntityDamageEvent
import org.bukkit.persistence.PersistentDataType

import sn.inpr.ragebaitinator.Main
import sn.inpr.ragebaitinator.command.def.Args
import sn.inpr.ragebaitinator.command.def.BaseToggleTroll
import sn.inpr.ragebaitinator.command.def.CommandInfo
import sn.inpr.ragebaitinator.listeners.EntityDamageSubscriber
import sn.inpr.ragebaitinator.type.RbPlayer
import sn.inpr.ragebaitinator.utility.MathUtil

@CommandInfo(
    name = "squidrain",
    description = "Rains squids upon a player.",
    category = CommandInfo.Category.HAZARDS,
    attributes = [CommandInfo.Attribute.LOGOUT],
    icon = Material.INK_SAC
)
class SquidRain : BaseToggleTroll(), EntityDamageSubscriber {
    val markKey: NamespacedKey = Main.makeKey("ragebaitinatorSquidRain")

    fun mark(entity: Entity) = entity.persistentDataContainer.set(markKey, PersistentDataType.BYTE, 1.toByte())

    /**
     * Checks only that the key is present with byte type, not what value is stored.
     */
    fun isMarked(entity: Entity) = entity.persistentDataContainer.has(markKey, PersistentDataType.BYTE)

    override fun init(sender: CommandSender, target: RbPlayer, args: Args): String {
        // A delay of 0 and a period of 2 ticks spawn the first squid at once and then about ten
        // per second.
        setTaskTimer(target, {
            val distance = MathUtil.random(3.0, 5.0)
            val angle = MathUtil.random(0.0, 360.0)

            val x = MathUtil.rcos(angle) * distance
            // The horizontal offset is a random 3 to 5 blocks in a random direction, and each
            // squid appears 14 blocks above the target.
            val y = 14.0
            val z = MathUtil.rsin(angle) * distance

            target.world.spawn(target.location.add(x, y, z), Squid::class.java).apply {
                mark(this)
                Main.runTaskLater({
                    remove()
                }, 100L)
            }
        }, 0L, 2L)
        return placeholdersOr("init", "%prefix% %c1%%player% %c2%is now in an area with a 100% chance of squid rain", target).toString()
    }

    override fun deinit(sender: CommandSender, target: RbPlayer) =
        placeholdersOr("deinit", "%prefix% %c1%%player% %c2%is no longer in squid rain", target).toString()

    // Rained squids take no damage during their short lifetime
    override fun onEntityDamage(event: EntityDamageEvent) =
        event.cancelIf(isMarked(event.entity) && event.entity.ticksLived < 100)
}
