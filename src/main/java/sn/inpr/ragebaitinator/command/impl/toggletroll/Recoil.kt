/*
 * Toggles a per-player effect that pushes a tracked player backwards whenever they fire a bow or
 * crossbow. init stores the chosen strength as a field on the target, and the shoot-bow listener
 * reads it back later, only for players this troll currently holds and only for shots that were
 * not cancelled. The kick points against the look direction, grows with the draw force, and gets a
 * small upward lift.
 */
package sn.inpr.ragebaitinator.command.impl.toggletroll

import org.bukkit.Material
import org.bukkit.command.CommandSender
import org.bukkit.event.entity.EntityShootBowEvent

import sn.inpr.ragebaitinator.command.def.Args
import sn.inpr.ragebaitinator.command.def.BaseToggleTroll
import sn.inpr.ragebaitinator.command.def.CommandInfo
import sn.inpr.ragebaitinator.listeners.EntityShootBowSubscriber
import sn.inpr.ragebaitinator.type.RbPlayer
import sn.inpr.ragebaitinator.type.asRb

@CommandInfo(
    name = "recoil",
    description = "Bows were not meant to be this powerful. Every bow or crossbow shot kicks the shooter backwards.",
    category = CommandInfo.Category.COMBAT,
    icon = Material.CROSSBOW,
    attributes = [CommandInfo.Attribute.LOGOUT, CommandInfo.Attribute.DEATH],
)
class Recoil : BaseToggleTroll(), EntityShootBowSubscriber {

    /** How hard every shot kicks them back. */
    private val strength = param<Double>(
        purpose = "Strength",
        description = "How hard every shot kicks them back (min 0.1, max 5).",
        default = 1.0,
        range = 0.1..5.0,
    )

    override val syntax = withTarget(
        strength,
    )

    override fun init(sender: CommandSender, target: RbPlayer, args: Args): String {
        // Stored per target so each player can carry their own strength until the troll is
        // removed.
        setField(target, "strength", args[strength])
        return placeholdersOr(
            "init",
            "%prefix% %c1%%player% %c2%now gets kicked back by every shot they take",
            target,
        ).toString()
    }

    override fun deinit(sender: CommandSender, target: RbPlayer): String =
        placeholdersOr(
            "deinit",
            "%prefix% %c1%%player% %c2%can shoot without being knocked over again",
            target,
        ).toString()

    override fun onEntityShootBow(event: EntityShootBowEvent) {
        // Returns when the shooter does not map to an RbPlayer.
        val player = event.entity.asRb ?: return
        if (event.isCancelled || !hasPlayer(player)) return

        val body = player.bukkit ?: return
        // Falls back to 1.0 when no strength field is stored.
        val strength = (rawField(player, "strength") as Double?) ?: 1.0
        // Push opposite to the look direction, scaled by the bow's draw force.
        val kick = body.location.direction
            .multiply(-strength * (0.5 + event.force))
        // The lift is capped through the strength: strength 1 adds 0.2, while any strength of 2 or
        // more adds 0.4.
        kick.y += 0.2 * strength.coerceAtMost(2.0)
        // Added to the existing velocity instead of replacing it, so running momentum carries into
        // the kick.
        body.velocity = body.velocity.add(kick)
    }
}
