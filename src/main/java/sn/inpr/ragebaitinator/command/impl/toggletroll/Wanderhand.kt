/*
 * Randomly misdirects a targeted player's hotbar selection. Each slot change passes a check
 * against the chance stored for that player. If it hits, a one-slot scroll may overshoot by one
 * more slot in the same direction, or else a random slot is picked. The new slot is applied in a
 * task scheduled through Main.runTask.
 */
package sn.inpr.ragebaitinator.command.impl.toggletroll

import org.bukkit.Material
import org.bukkit.command.CommandSender
import org.bukkit.event.player.PlayerItemHeldEvent
import sn.inpr.ragebaitinator.Main
import sn.inpr.ragebaitinator.command.def.Args
import sn.inpr.ragebaitinator.command.def.BaseToggleTroll
import sn.inpr.ragebaitinator.command.def.CommandInfo
import sn.inpr.ragebaitinator.command.def.Param
import sn.inpr.ragebaitinator.listeners.PlayerItemHeldSubscriber
import sn.inpr.ragebaitinator.type.RbPlayer
import sn.inpr.ragebaitinator.utility.MathUtil

@CommandInfo(
    name = "wanderhand",
    description = "The hand has a mind of its own. Changing the selected hotbar slot sometimes skips a slot, or jumps to a random one.",
    category = CommandInfo.Category.INVENTORY,
    icon = Material.LEAD,
    attributes = [CommandInfo.Attribute.LOGOUT]
)
class Wanderhand : BaseToggleTroll(), PlayerItemHeldSubscriber {
    private val chance = Param(Double::class, "Chance", "The chance that a slot change goes wrong (min 0, max 1).", default = 0.25, range = 0.0..1.0)

    override val syntax = withTarget(chance)

    override fun init(sender: CommandSender, target: RbPlayer, args: Args): String {
        setField(target, "chance", args[chance])

        return placeholdersOr("init", "%prefix% %c1%%player%%c2%'s hand will now wander off by itself", target).toString()
    }

    override fun deinit(sender: CommandSender, target: RbPlayer): String = placeholdersOr("deinit", "%prefix% %c1%%player%%c2%'s hand stays where it's told", target).toString()

    override fun onPlayerItemHeld(event: PlayerItemHeldEvent) {
        val player = event.player
        // A missing field means this player is not targeted, so the event is ignored.
        val chance = getField<Double>(player, "chance") ?: return

        if (!MathUtil.randomBool(chance)) return

        // 1 when moved one slot forward, -1 when moved one slot backward, otherwise 0
        val step = when (Math.floorMod(event.newSlot - event.previousSlot, 9)) {
            // floorMod keeps wrap-around scrolls as single steps: going from slot 8 to 0 gives
            // floorMod(-8, 9) = 1, and going from 0 to 8 gives 8.
            1 -> 1
            8 -> -1
            else -> 0
        }

        val targetSlot = when {
            // skip one more slot in the same direction
            step != 0 && MathUtil.randomBool() -> Math.floorMod(event.newSlot + step, 9)

            // random target
            else -> MathUtil.random(0, 9)
        }

        // E.g. a forward step from 3 to 4 that overshoots targets 5. A random pick equal to the
        // slot the player already chose needs no change.
        if (targetSlot == event.newSlot) return

        Main.runTask {
            // The troll may be removed or the player may leave before the task runs, so both are
            // checked again.
            if (!player.isOnline || !hasField(player, "chance")) return@runTask

            player.inventory.heldItemSlot = targetSlot
        }
    }
}
