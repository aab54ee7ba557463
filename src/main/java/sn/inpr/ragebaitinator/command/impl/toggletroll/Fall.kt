/*
 * Keeps a player falling by storing a point 20 blocks above the tallest ground near them. Every
 * tick, once they have dropped 15 blocks below it, landed or changed world, they are teleported
 * back up with their velocity kept. The stored point lives in the "location" field on the target
 * and is rewritten at init and on each reset. Fall damage for tracked players is cancelled through
 * the damage subscriber.
 */
package sn.inpr.ragebaitinator.command.impl.toggletroll

import org.bukkit.Location
import org.bukkit.Material
import org.bukkit.command.CommandSender
import org.bukkit.event.entity.EntityDamageEvent

import sn.inpr.ragebaitinator.command.def.Args
import sn.inpr.ragebaitinator.command.def.BaseToggleTroll
import sn.inpr.ragebaitinator.command.def.CommandInfo
import sn.inpr.ragebaitinator.listeners.EntityDamageSubscriber
import sn.inpr.ragebaitinator.type.RbPlayer

@CommandInfo(
    name = "fall",
    description = "Makes a player fall indefinitely.",

    category = CommandInfo.Category.MOVEMENT,

    icon = Material.LEATHER_BOOTS,

    attributes = [CommandInfo.Attribute.LOGOUT, CommandInfo.Attribute.DEATH]
)
class Fall : BaseToggleTroll(), EntityDamageSubscriber {
    /**
     * Takes the tallest highest-block Y across the 3x3 columns centred on the location, so a
     * nearby pillar raises the result; for example, column heights of 64 to 71 give y = 71.
     * Returns a copy with only Y changed, or null when the location has no world.
     */
    fun getHighestLocation(location: Location): Location? {
        val world = location.world ?: return null
        
        var highest = Int.MIN_VALUE
        for (x in -1..1) for (z in -1..1)
            highest = maxOf(highest, world.getHighestBlockYAt(location.blockX + x, location.blockZ + z))
        val highestLoc = location.clone()
        highestLoc.y = highest.toDouble()
        return highestLoc
    }

    override fun init(sender: CommandSender, target: RbPlayer, args: Args): String {
        val highestLoc = getHighestLocation(target.location) ?: return "&cCould not find a location to fall from"

        // store our farthest location in case we fall too far.
        setField(target, "location", highestLoc.add(0.0, 20.0, 0.0)) // make fall height variable?

        setTaskTimer(target, {
            val farthestLoc = getField<Location>(target, "location") ?: return@setTaskTimer

            val current = target.location
            // With a stored y of 90 the player is reset once below 75; the world check catches a
            // move to another world, where the stored Y means nothing.
            if (current.world != farthestLoc.world || current.y < farthestLoc.y - 15 || target.isOnGround) {
                val highest = getHighestLocation(current) ?: return@setTaskTimer 
                // Keeps the player's current facing so the reset does not snap their view.
                val higher = highest.add(0.0, 20.0, 0.0).setDirection(current.direction)
                setField(target, "location", higher)
                target.teleportRetainVelocity(higher)
            }
        }, 0L, 1L)

        return placeholdersOr("init", "%prefix% %c1%%player% %c2%is now falling forever", target).toString()
    }

    override fun deinit(sender: CommandSender, target: RbPlayer): String {
        return placeholdersOr("deinit", "%prefix% %c1%%player% %c2%has been freed from the falling curse", target).toString()
    }

    override fun onEntityDamage(event: EntityDamageEvent): Unit = event.cancelIf(
        event.cause == EntityDamageEvent.DamageCause.FALL && hasPlayer(event.entity)
    )
}
