/*
 * Drains a player's food in one of two ways. The instant mode sets food and saturation to zero.
 * The timed mode clears saturation and lowers food by one each period. The timer ends the troll
 * once food reaches zero or the player has no health left. Conditions check that the target is not
 * dead and add a "hunger" entry computed from whether food is already zero or below.
 */
package sn.inpr.ragebaitinator.command.impl.toggletroll

import org.bukkit.Material
import org.bukkit.command.CommandSender

import sn.inpr.ragebaitinator.command.def.Args
import sn.inpr.ragebaitinator.command.def.BaseToggleTroll
import sn.inpr.ragebaitinator.command.def.CommandInfo
import sn.inpr.ragebaitinator.command.def.Conditions
import sn.inpr.ragebaitinator.command.def.Param
import sn.inpr.ragebaitinator.command.def.RemoveReason
import sn.inpr.ragebaitinator.type.RbPlayer

@CommandInfo(
    name = "starve",
    description = "Starves a player. Yeah.",
    category = CommandInfo.Category.SURVIVAL,
    icon = Material.ROTTEN_FLESH,
    attributes = [CommandInfo.Attribute.LOGOUT]
)
class Starve: BaseToggleTroll() {

    /**
     * Used as the timer period in ticks; 0 takes the instant branch.
     */
    private val ticks = Param(
        Long::class,
        "Ticks", "The amount of ticks per second to decrease the food level by 1. Set to 0 to set hunger to 0 instantly.",
        optional = true,
        default = 0L,
        range = 0L..60L
    )

    override val syntax = withTarget(ticks)

    override fun getConditions(target: RbPlayer) = Conditions()
        .notDead(target)
        .put("This player must not already being starving.", "hunger", target.foodLevel <= 0)

    override fun init(sender: CommandSender, target: RbPlayer, args: Args): String {
        val ticks = args[this.ticks]

        return if (ticks > 0) {
            setTaskTimer(target, {
                // Cleared on every run, so saturation stays at zero while food counts down.
                if (target.saturation > 0f) {
                    target.saturation = 0f
                }
                // For example, starting at food 20, twenty runs bring it to 0, and the run after
                // that removes the player with DONE.
                if (target.foodLevel > 0 && target.health > 0) {
                    target.foodLevel = target.foodLevel - 1
                } else {
                    removePlayer(target, RemoveReason.DONE)
                }
            }, 0, ticks)
            placeholdersOr("init", "%prefix% %c1%%player%%c2%'s hunger is now decreasing every %c1%%ticks% %c2%tick(s)", target)
                .put("ticks", ticks).toString()
        } else {
            // The instant mode starts no timer, so nothing in this class ends the troll
            // afterwards.
            target.foodLevel = 0
            target.saturation = 0f
            placeholdersOr("initInstant", "%prefix% %c1%%player% %c2%is now starving to death", target).toString()
        }
    }

    override fun deinit(sender: CommandSender, target: RbPlayer) = placeholdersOr("deinit", "%prefix% %c1%%player%%c2%'s hunger is no longer being decreased", target).toString()
}
