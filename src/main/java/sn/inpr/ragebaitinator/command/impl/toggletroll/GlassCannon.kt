/*
 * Scales combat damage for players who have this troll on. Damage they deal, by hand or through a
 * projectile they shot, is multiplied by one factor, and any damage they take is multiplied by
 * another. init reads both factors from the command arguments, stores them on the target under the
 * keys "dealt" and "taken", and returns the announcement. Each event handler then reads the
 * matching key back for the player involved.
 */
package sn.inpr.ragebaitinator.command.impl.toggletroll

import org.bukkit.Material
import org.bukkit.command.CommandSender
import org.bukkit.entity.Projectile
import org.bukkit.event.entity.EntityDamageByEntityEvent
import org.bukkit.event.entity.EntityDamageEvent

import sn.inpr.ragebaitinator.command.def.Args
import sn.inpr.ragebaitinator.command.def.BaseToggleTroll
import sn.inpr.ragebaitinator.command.def.CommandInfo
import sn.inpr.ragebaitinator.command.def.Param
import sn.inpr.ragebaitinator.command.def.Parameter
import sn.inpr.ragebaitinator.listeners.EntityDamageByEntitySubscriber
import sn.inpr.ragebaitinator.listeners.EntityDamageSubscriber
import sn.inpr.ragebaitinator.type.RbPlayer
import sn.inpr.ragebaitinator.type.asRb
import sn.inpr.ragebaitinator.type.shooterRb

@CommandInfo(
    name = "glasscannon",
    description = "Hits hard, breaks easy.",
    category = CommandInfo.Category.COMBAT,
    icon = Material.TINTED_GLASS,
    attributes = [CommandInfo.Attribute.LOGOUT, CommandInfo.Attribute.DEATH],
)
class GlassCannon : BaseToggleTroll(), EntityDamageByEntitySubscriber, EntityDamageSubscriber {
    /**
     * Outgoing multiplier; with the default 3.0 a 4-damage hit lands as 12.
     */
    private val dealt = Param(
        Double::class,
        "Dealt",
        "What the damage they deal is multiplied by (min 0.1, max 20).",
        optional = true,
        default = 3.0,
        range = 0.1..20.0,
    )

    /**
     * Incoming multiplier, applied in onEntityDamage to every damage cause, not only attacks; with
     * 3.0 a 5-damage fall deals 15.
     */
    private val taken = Param(
        Double::class,
        "Taken",
        "What the damage they take is multiplied by (min 0.1, max 20).",
        optional = true,
        default = 3.0,
        range = 0.1..20.0,
    )

    override val syntax: List<Parameter<*>> = withTarget(dealt, taken)

    override fun init(sender: CommandSender, target: RbPlayer, args: Args): String {
        val dealt = args[dealt]
        val taken = args[taken]
        setField(target, "dealt", dealt)
        setField(target, "taken", taken)
        // removeSuffix trims only whole numbers, so 3.0 is shown as "3" while 2.5 stays "2.5".
        return placeholdersOr(
                "init",
                "%prefix% %c1%%player% %c2%now deals %c1%%dealt%x %c2%damage and takes %c1%%taken%x",
                target,
            ).put("dealt", dealt.toString().removeSuffix(".0"))
            .put("taken", taken.toString().removeSuffix(".0"))
            .toString()
    }

    override fun deinit(
        sender: CommandSender,
        target: RbPlayer,
    ): String =
        placeholdersOr(
                "deinit",
                "%prefix% %c1%%player% %c2%is no longer a glass cannon",
                target,
            ).toString()

    override fun onEntityDamageByEntity(event: EntityDamageByEntityEvent) {
        // The attacker is the damager itself or, failing that, the shooter of a projectile; any
        // other damager, such as a mob, ends the handler here.
        val attacker =
            event.damager.asRb ?: (event.damager as? Projectile)?.shooterRb ?: return
        if (event.isCancelled || !hasPlayer(attacker)) return
        // The 3.0 fallback equals the Param default and is used when no "dealt" value is stored
        // for the attacker.
        event.damage = event.damage * (getField<Double>(attacker, "dealt") ?: 3.0)
    }

    override fun onEntityDamage(event: EntityDamageEvent) {
        val victim = event.entity.asRb ?: return
        if (event.isCancelled || !hasPlayer(victim)) return
        event.damage = event.damage * (getField<Double>(victim, "taken") ?: 3.0)
    }
}
