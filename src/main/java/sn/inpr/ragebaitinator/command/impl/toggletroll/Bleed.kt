/*
 * Toggles a bleed effect: after a tracked player takes damage, they lose health once per second
 * for a set number of seconds. init stores the chosen duration and damage in per-player fields,
 * sets a remaining counter to 0 and starts a repeating 20-tick task. onEntityDamage refills
 * remaining to the duration on each qualifying hit. tick spends one second of the counter per run,
 * spawning particles and dealing the damage. A bleeding flag is set only while tick deals its
 * damage, so onEntityDamage skips that self-inflicted hit.
 */
package sn.inpr.ragebaitinator.command.impl.toggletroll

import org.bukkit.Material
import org.bukkit.Particle
import org.bukkit.command.CommandSender
import org.bukkit.event.entity.EntityDamageEvent

import sn.inpr.ragebaitinator.command.def.Args
import sn.inpr.ragebaitinator.command.def.BaseToggleTroll
import sn.inpr.ragebaitinator.command.def.CommandInfo
import sn.inpr.ragebaitinator.command.def.CommandInfo.Category
import sn.inpr.ragebaitinator.command.def.CommandInfo.Attribute.LOGOUT
import sn.inpr.ragebaitinator.command.def.CommandInfo.Attribute.DEATH
import sn.inpr.ragebaitinator.command.def.Param
import sn.inpr.ragebaitinator.command.def.Parameter
import sn.inpr.ragebaitinator.listeners.EntityDamageSubscriber
import sn.inpr.ragebaitinator.type.RbPlayer
import sn.inpr.ragebaitinator.type.asRb

@CommandInfo(
    name = "bleed",
    description = "Every wound is a bad one.",
    category = Category.COMBAT,
    attributes = [ LOGOUT, DEATH ],
    icon = Material.REDSTONE
)
class Bleed : BaseToggleTroll(), EntityDamageSubscriber {

    /**
     * Seconds of bleeding that a qualifying hit sets, with default 10 and the 1..300 range named
     * in its description.
     */
    private val duration: Param<Int> = Param(
        Int::class,
        "Duration",
        "How many seconds they bleed for after each hit (min 1, max 300).",
        true,
        emptyList(),
        false,
        emptyList(),
        10,
        1..300,
        null
    )
    /**
     * Health lost per bleeding second, with default 1.0 and the 0.5..10.0 range named in its
     * description.
     */
    private val damage: Param<Double> = Param(
        Double::class,
        "Damage",
        "How much health every second of bleeding costs (min 0.5, max 10).",
        true,
        emptyList(),
        false,
        emptyList(),
        1.0,
        0.5..10.0,
        null
    )

    override val syntax: List<Parameter<*>> = withTarget(duration, damage)

    override fun init(sender: CommandSender, target: RbPlayer, args: Args): String {
        this.setField(target, "duration", args.get(duration))
        this.setField(target, "damage", args.get(damage))
        this.setField(target, "remaining", 0)
        // Both timing values are 20 ticks, so at the usual 20 ticks per second tick runs about
        // once a second, which is why duration counts seconds.
        this.setTaskTimer(target, { tick(target) }, 20, 20)
        return placeholdersOr("init", "%prefix% %c1%%player% %c2%will now bleed after getting hurt", target).toString()
    }

    override fun deinit(sender: CommandSender, target: RbPlayer): String =
        placeholdersOr("deinit", "%prefix% %c1%%player% %c2%has stopped bleeding", target).toString()

    private fun tick(player: RbPlayer) {
        // A missing counter counts as 0, so no bleeding happens until a hit sets it.
        val remaining = getField<Int>(player,"remaining") ?: 0
        // Without a bukkit entity the run does nothing and the counter is not spent.
        val body = player.bukkit ?: return

        // The counter is only spent while the player is alive. With duration 10, one hit gives ten
        // damaging runs as remaining counts from 10 down to 0.
        if(remaining <= 0 || player.isDead) return
        this.setField(player,"remaining", remaining - 1)

        body.world.spawnParticle(
            Particle.BLOCK,
            body.location.add(0.0, 1.0, 0.0),
            15,
            0.25, 0.4, 0.25,
            Material.REDSTONE_BLOCK.createBlockData()
        )

        // The flag keeps the bleed damage itself from restarting the bleed timer
        this.addFlag(player, "bleeding")
        try {
            // Damage falls back to 1.0 if the field is unset. The finally clears the flag even if
            // damage throws, so later hits can still start bleeding.
            player.damage(getField(player, "damage") ?: 1.0)
        } finally {
            this.removeFlag(player, "bleeding")
        }
    }

    override fun onEntityDamage(event: EntityDamageEvent) {
        // Entities that asRb does not map to a player are ignored.
        val player = event.entity.asRb ?: return
        if(event.isCancelled) return
        if(!this.hasPlayer(player) || this.hasFlag(player, "bleeding")) return

        // Damage-over-time causes in IGNORED, and hits whose final damage is zero or less, neither
        // start nor refresh the bleed.
        if(event.cause in IGNORED || event.finalDamage <= 0) return
        // Only a hit that starts a fresh bleed sends the warning. Hits during a bleed silently
        // reset remaining to the full duration instead of adding to it.
        if((getField<Int>(player,"remaining") ?: 0) <= 0) player.send("&4You are bleeding...")
        this.setField(player,"remaining", getField<Int>(player,"duration") ?: 10)
    }

    private companion object {
        val IGNORED = setOf(
            EntityDamageEvent.DamageCause.POISON,
            EntityDamageEvent.DamageCause.WITHER,
            EntityDamageEvent.DamageCause.STARVATION,
            EntityDamageEvent.DamageCause.FIRE_TICK,
            EntityDamageEvent.DamageCause.FREEZE
        )
    }

}
