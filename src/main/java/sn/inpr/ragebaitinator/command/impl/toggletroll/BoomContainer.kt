/*
 * Turns a target player's opening of containers into explosions. init passes the parsed persistent
 * and destructive flags with the target to addBoomFlags and returns a confirmation.
 * onPlayerInteract forwards qualifying interactions to kaboom at the clicked block. Interaction
 * events also fire for clicks that open nothing, so the handler filters them itself before calling
 * kaboom.
 */
package sn.inpr.ragebaitinator.command.impl.toggletroll

import org.bukkit.Material
import org.bukkit.block.Container
import org.bukkit.command.CommandSender
import org.bukkit.event.block.Action
import org.bukkit.event.player.PlayerInteractEvent
import sn.inpr.ragebaitinator.command.def.Args
import sn.inpr.ragebaitinator.command.def.CommandInfo
import sn.inpr.ragebaitinator.command.def.Param
import sn.inpr.ragebaitinator.command.def.common.BaseBoomTroll
import sn.inpr.ragebaitinator.listeners.PlayerInteractSubscriber
import sn.inpr.ragebaitinator.type.RbPlayer

@CommandInfo(
    name = "boomcontainer",
    description = "Makes the next (or every) container a player opens explode.",
    category = CommandInfo.Category.EXPLOSIVES,
    icon = Material.CHEST,
    attributes = [CommandInfo.Attribute.LOGOUT]
)
class BoomContainer : BaseBoomTroll(), PlayerInteractSubscriber {
    private val persistent = Param(
        Boolean::class, "Persistent",
        "Should this continue to be active after the player opens a container?",
        true, emptyList(), false, emptyList(), false
    )
    private val destructive = Param(
        Boolean::class, "Destructive",
        "Should explosions be destructive?",
        true, emptyList(), false, emptyList(), false
    )

    override val syntax = withTarget(persistent, destructive)

    override fun init(sender: CommandSender, target: RbPlayer, args: Args): String {
        // The local only comes into scope after its initializer, so args[persistent] still reads
        // the Param property.
        val persistent = args[persistent]
        addBoomFlags(target, persistent, args[destructive])
        // A persistent value of true gives "Every container <player> opens will now explode";
        // false gives "The next container".
        return placeholdersOr(
            "init",
            "%prefix% %c2%%^next% container %c1%%player% %c2%opens will now explode",
            target
        ).put("next", if (persistent) "every" else "the next")
            .put("^next", if (persistent) "Every" else "The next")
            .toString()
    }

    override fun deinit(sender: CommandSender, target: RbPlayer): String {
        return placeholdersOr(
            "deinit",
            "%prefix% %c2%The next container %c1%%player% %c2%opens will no longer explode",
            target
        ).toString()
    }

    override fun onPlayerInteract(event: PlayerInteractEvent) {
        // Only right clicks on a block count; left clicks and clicks in the air are ignored.
        if (event.action == Action.RIGHT_CLICK_BLOCK) {
            // clickedBlock is nullable in the Bukkit API, so the handler returns instead of
            // dereferencing null.
            val block = event.clickedBlock ?: return
            // Container matches block states that hold an inventory, such as chests or barrels;
            // right-clicking a plain block does nothing.
            if (block.state is Container) {
                // The explosion is placed at the container rather than at the player.
                kaboom(event, event.player, block.location, false)
            }
        }
    }

}
