/*
 * Damages the target over and over on a timer. init reads the damage and the interval, then starts
 * a repeating task through setTaskTimer that calls packetDamage with the damage on each run. It
 * returns a message naming both values.
 */
package sn.inpr.ragebaitinator.command.impl.toggletroll

import org.bukkit.Material
import org.bukkit.command.CommandSender

import sn.inpr.ragebaitinator.command.def.Args
import sn.inpr.ragebaitinator.command.def.BaseToggleTroll
import sn.inpr.ragebaitinator.command.def.CommandInfo
import sn.inpr.ragebaitinator.command.def.Param
import sn.inpr.ragebaitinator.command.def.Parameter
import sn.inpr.ragebaitinator.type.RbPlayer

@CommandInfo(
    name = "hurt",
    description = "Repeatedly hurts a player (2 damage = 1 heart).",
    category = CommandInfo.Category.HAZARDS,
    icon = Material.STONE_SWORD,
    attributes = [CommandInfo.Attribute.LOGOUT, CommandInfo.Attribute.DEATH],
)
class Hurt : BaseToggleTroll() {
    /**
     * Measured in half-hearts, so the default 2.0 takes one heart per hit; the upper bound is half
     * of the largest Float.
     */
    private val damage =
        Param(
            Double::class,
            "Damage",
            "The amount of damage to deal to the player in half-hearts.",
            optional = true,
            default = 2.0,
            range = 0.0..Float.MAX_VALUE.toDouble() / 2,
            step = 1L,
        )

    /**
     * Minecraft runs 20 ticks per second, so the default 10 hits twice a second and the maximum
     * 1200 once a minute.
     */
    private val ticks =
        Param(
            Long::class,
            "Ticks",
            "The amount of ticks between each damage.",
            optional = true,
            default = 10L,
            range = 1L..1200L,
            step = 1L,
        )

    override val syntax: List<Parameter<*>> = withTarget(damage, ticks)

    override fun init(
        sender: CommandSender,
        target: RbPlayer,
        args: Args,
    ): String {
        // The last argument is the interval, matching the "every %ticks% tick(s)" text of the
        // message.
        setTaskTimer(target, { target.packetDamage(args[damage]) }, 0, args[ticks])
        // Unlike GlassCannon, no ".0" is trimmed here, so the default damage shows as "2.0".
        return placeholdersOr(
                "init",
                "%prefix% %c1%%player% %c2%is now being damaged by %c1%%damage% %c2%every %c1%%ticks% %c2%tick(s)",
                target,
            ).put("damage", args[damage].toString())
            .put("ticks", args[ticks].toString())
            .toString()
    }

    override fun deinit(
        sender: CommandSender,
        target: RbPlayer,
    ): String =
        placeholdersOr(
                "deinit",
                "%prefix% %c1%%player% %c2%is no longer being damaged",
                target,
            ).toString()
}
