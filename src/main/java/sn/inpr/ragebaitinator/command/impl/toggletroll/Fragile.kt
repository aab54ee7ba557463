/*
 * Makes a target's tools and armor lose durability faster. init stores the chosen multiplier on
 * the target, onPlayerItemDamage reads it back and scales each wear event, and deinit only builds
 * the reply text. The string key "multiplier" links init's setField to the listener's getField, so
 * both must use the same key.
 */
package sn.inpr.ragebaitinator.command.impl.toggletroll

import org.bukkit.Material
import org.bukkit.command.CommandSender
import org.bukkit.event.player.PlayerItemDamageEvent

import sn.inpr.ragebaitinator.command.def.Args
import sn.inpr.ragebaitinator.command.def.BaseToggleTroll
import sn.inpr.ragebaitinator.command.def.CommandInfo
import sn.inpr.ragebaitinator.command.def.Param
import sn.inpr.ragebaitinator.command.def.Parameter
import sn.inpr.ragebaitinator.listeners.PlayerItemDamageSubscriber
import sn.inpr.ragebaitinator.type.RbPlayer

@CommandInfo(
    name       = "fragile",
    description = "Made in the cheapest factory. Makes a player's tools and armor wear out far faster.",
    category   = CommandInfo.Category.INVENTORY,
    icon       = Material.WOODEN_PICKAXE,
    attributes = [CommandInfo.Attribute.LOGOUT]
)
class Fragile : BaseToggleTroll(), PlayerItemDamageSubscriber {

    /**
     * The allowed range is 0 to 1000. A value of 0 means instant breaking, not zero wear, so it is
     * handled on its own in init and in onPlayerItemDamage.
     */
    private val multiplier: Param<Int> = param(
        "Multiplier",
        "How many times faster items wear out. Set to 0 to make them break instantly.",
        default = 10,
        range = 0..1000
    )

    override val syntax: List<Parameter<*>> = withTarget(multiplier)

    override fun init(sender: CommandSender, target: RbPlayer, args: Args): String {
        val multiplier = args[this.multiplier]
        // This per-player value is what the damage listener reads, so the toggle changes nothing
        // until it has been stored.
        setField(target, "multiplier", multiplier)
        // For example, multiplier 10 gives "wear out 10x faster", while 0 gives "break instantly".
        val effect = if (multiplier == 0) "break instantly" else "wear out ${multiplier}x faster"
        return placeholdersOr("init", "%prefix% %c1%%player%%c2%'s items will now %effect%", target)
            .put("effect", effect)
            .toString()
    }

    override fun deinit(sender: CommandSender, target: RbPlayer): String =
        placeholdersOr("deinit", "%prefix% %c1%%player%%c2%'s items now wear out normally", target)
            .toString()

    override fun onPlayerItemDamage(event: PlayerItemDamageEvent) {
        // A null result means this player has no stored multiplier, so the event is left
        // unchanged.
        val multiplier = getField<Int>(event.player, "multiplier") ?: return
        // Cancelled events are skipped, as are players the troll is not currently applied to.
        if (event.isCancelled || !hasPlayer(event.player)) return
        // For example, damage 2 with multiplier 10 becomes 20. Damage 5 with multiplier 1000
        // becomes 5000, and any product is capped at BREAKS_ANYTHING.
        event.damage = if (multiplier == 0) BREAKS_ANYTHING
                       else (event.damage * multiplier).coerceAtMost(BREAKS_ANYTHING)
    }

    private companion object {
        /** Damage high enough to break any vanilla item in one hit. */
        @Deprecated("") const val BREAKS_ANYTHING = 1_000_000
    }
}
