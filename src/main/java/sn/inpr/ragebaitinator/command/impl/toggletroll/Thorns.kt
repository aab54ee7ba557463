/*
 * Reflects damage that a targeted player deals back onto that player. Each qualifying hit has its
 * damage set to 0, and a THORNS damage source is built naming the victim as the causing and direct
 * entity. A fresh damage event is then fired, and the attacker takes the original amount only if
 * that event is not cancelled.
 */
package sn.inpr.ragebaitinator.command.impl.toggletroll

import org.bukkit.Bukkit
import org.bukkit.Material
import org.bukkit.command.CommandSender
import org.bukkit.damage.DamageSource
import org.bukkit.damage.DamageType
import org.bukkit.entity.Player
import org.bukkit.event.entity.EntityDamageByEntityEvent
import org.bukkit.event.entity.EntityDamageEvent
import sn.inpr.ragebaitinator.command.def.Args
import sn.inpr.ragebaitinator.command.def.BaseToggleTroll
import sn.inpr.ragebaitinator.command.def.CommandInfo
import sn.inpr.ragebaitinator.listeners.EntityDamageByEntitySubscriber
import sn.inpr.ragebaitinator.type.RbPlayer

@CommandInfo(
    name = "thorns",
    description = "Makes any damage a player deals return to them.",
    category = CommandInfo.Category.COMBAT,
    icon = Material.CACTUS,
    attributes = [CommandInfo.Attribute.LOGOUT],
    incompatible = ["harmless"]
)
class Thorns: BaseToggleTroll(), EntityDamageByEntitySubscriber {
    override fun init(sender: CommandSender, target: RbPlayer, args: Args): String =
        placeholdersOr("init", "%prefix% %c1%%player% %c2%will now take damage when they hit someone", target)
            .toString()

    override fun deinit(sender: CommandSender, target: RbPlayer): String =
        placeholdersOr("deinit", "%prefix% %c1%%player% %c2%will no longer take damage when they hit someone", target)
            .toString()

    override fun onEntityDamageByEntity(event: EntityDamageByEntityEvent) {
        // Only hits whose damager is a Player qualify; projectile hits report the projectile as
        // damager and are not reflected.
        val player = event.damager as? Player ?: return
        // A reflected hit is not reflected again.
        if (!hasPlayer(player) || event.cause == EntityDamageEvent.DamageCause.THORNS) {
            return
        }
        // The amount is read before it is zeroed, since the reflected hit reuses it.
        val amount = event.damage
        // The original hit is left uncancelled but deals nothing.
        event.damage = 0.0
        val cause = EntityDamageEvent.DamageCause.THORNS
        val source = DamageSource
            .builder(DamageType.THORNS)
            .withCausingEntity(event.entity)
            .withDirectEntity(event.entity)
            .withDamageLocation(event.entity.location)
            .build()
        // Let other plugins see (and possibly cancel) the reflected hit before applying it
        val newEvent = EntityDamageByEntityEvent(event.entity, event.damager, cause, source, amount)
        Bukkit.getPluginManager().callEvent(newEvent)
        if (!newEvent.isCancelled) {
            // Damaging with the THORNS source makes the resulting hit match the cause check above.
            player.damage(amount, source)
        }
    }
}
