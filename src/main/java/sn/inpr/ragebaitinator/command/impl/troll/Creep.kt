/*
 * Spawns four ignited, charged creepers on a targeted player and tags each one with a persistent
 * boolean under markKey that records the Harmless argument. The same class also listens for entity
 * damage and explosion events, and the tag decides the outcome there: any tagged entity ignores
 * damage, and creepers tagged true swap their blast for a safe one. The tag must be written in
 * init before the fuse runs out, because the listeners only recognise these entities through it.
 */
package sn.inpr.ragebaitinator.command.impl.troll

import org.bukkit.Material
import org.bukkit.NamespacedKey
import org.bukkit.command.CommandSender
import org.bukkit.entity.Creeper
import org.bukkit.entity.Entity
import org.bukkit.event.entity.EntityDamageEvent
import org.bukkit.event.entity.EntityExplodeEvent
import org.bukkit.persistence.PersistentDataType
import org.bukkit.util.Vector

import sn.inpr.ragebaitinator.Main
import sn.inpr.ragebaitinator.command.def.Args
import sn.inpr.ragebaitinator.command.def.BaseTroll
import sn.inpr.ragebaitinator.command.def.CommandInfo
import sn.inpr.ragebaitinator.command.def.Conditions
import sn.inpr.ragebaitinator.command.def.Parameter
import sn.inpr.ragebaitinator.listeners.EntityDamageSubscriber
import sn.inpr.ragebaitinator.listeners.EntityExplodeSubscriber
import sn.inpr.ragebaitinator.type.RbPlayer
import sn.inpr.ragebaitinator.utility.LocationUtil
import sn.inpr.ragebaitinator.utility.MathUtil

@CommandInfo(
    name = "creep",
    description = "Spawns a few charged creepers at the player's location",
    category = CommandInfo.Category.EXPLOSIVES,
    icon = Material.CREEPER_HEAD
)
class Creep : BaseTroll(), EntityDamageSubscriber, EntityExplodeSubscriber {
    private val harmless = param<Boolean>(
        "Harmless", "Whether the creepers shouldn't damage the world", default = true
    )
    override val syntax: List<Parameter<*>> = withTarget(harmless)
    val markKey: NamespacedKey = Main.makeKey("ragebaitinatorCreepTroll")

    fun mark(entity: Entity, harmless: Boolean) {
        entity.persistentDataContainer.set(markKey, PersistentDataType.BOOLEAN, harmless)
    }

    /**
     * Returns null for untagged entities, so callers can tell three states apart: untagged,
     * harmless (true) and destructive (false).
     */
    fun getMark(entity: Entity): Boolean? = entity.persistentDataContainer.get(markKey, PersistentDataType.BOOLEAN)

    override fun getConditions(target: RbPlayer): Conditions = Conditions().notDead(target).notInVoid(target)

    override fun init(sender: CommandSender, target: RbPlayer, args: Args): String {
        for (i in 1..4) {
            val creeper = target.world.spawn(target.location, Creeper::class.java)
            mark(creeper, args[harmless])
            // Pushes each creeper out in a different direction, a quarter turn apart
            creeper.velocity = Vector(MathUtil.rcos(i * 90), 0.2, MathUtil.rsin(i * 90)).multiply(0.5)
            creeper.isPowered = true
            creeper.target = target.bukkit
            // Twenty ticks is one second at the normal tick rate, so each blast comes about a
            // second after spawning.
            creeper.maxFuseTicks = 20
            creeper.ignite()
        }

        return placeholdersOr("init", "%prefix% %c1%%player% %c2%is now playing with explosives", target).toString()
    }

    override fun onEntityDamage(event: EntityDamageEvent) {
        // Cancels for both tag values, so even destructive creepers cannot be killed before they
        // explode; this applies to any entity carrying the key, not only creepers.
        event.cancelIf(getMark(event.entity) != null)
    }

    override fun onEntityExplode(event: EntityExplodeEvent) {
        // Harmless creepers get their explosion replaced by one that leaves the world intact
        event.cancelIfAndThen(getMark(event.entity) == true) {
            val location = event.entity.location
            LocationUtil.createSafeExplosion(location, 2f)
            event.entity.remove()
        }
    }
}
