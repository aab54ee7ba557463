/*
 * Turns a target player's item drops into explosions. init passes the parsed persistent and
 * destructive flags with the target to addBoomFlags and returns a confirmation built from a
 * placeholder template. onPlayerDropItem sends each drop event to kaboom. No filtering happens
 * here, so every drop event that reaches this subscriber is forwarded along with its player.
 */
package sn.inpr.ragebaitinator.command.impl.toggletroll

import org.bukkit.Material
import org.bukkit.command.CommandSender
import org.bukkit.event.player.PlayerDropItemEvent
import sn.inpr.ragebaitinator.command.def.Args
import sn.inpr.ragebaitinator.command.def.CommandInfo
import sn.inpr.ragebaitinator.command.def.Param
import sn.inpr.ragebaitinator.command.def.common.BaseBoomTroll
import sn.inpr.ragebaitinator.listeners.PlayerDropItemSubscriber
import sn.inpr.ragebaitinator.type.RbPlayer

@CommandInfo(
    name = "boomdrop",
    description = "Makes the next (or every) item a player drops explode.",
    category = CommandInfo.Category.EXPLOSIVES,
    icon = Material.TNT,
    attributes = [CommandInfo.Attribute.LOGOUT]
)
class BoomDrop : BaseBoomTroll(), PlayerDropItemSubscriber {
    private val persistent = Param(
        Boolean::class, "Persistent",
        "Should this continue to be active after the player drops an item?",
        true, emptyList(), false, emptyList(), false
    )
    private val destructive = Param(
        Boolean::class, "Destructive",
        "Should explosions be destructive?",
        true, emptyList(), false, emptyList(), false
    )

    override val syntax = withTarget(persistent, destructive)

    override fun init(sender: CommandSender, target: RbPlayer, args: Args): String {
        // The initializer reads the Param property, because the local is not yet in scope; later
        // uses mean the parsed Boolean.
        val persistent = args[persistent]
        addBoomFlags(target, persistent, args[destructive])
        // A persistent value of true yields "Every item <player> drops will now explode"; false
        // yields "The next item".
        return placeholdersOr(
            "init",
            "%prefix% %c2%%^next% item %c1%%player% %c2%drops will now explode",
            target
        ).put("next", if (persistent) "every" else "the next")
            .put("^next", if (persistent) "Every" else "The next")
            .toString()
    }

    override fun deinit(sender: CommandSender, target: RbPlayer): String {
        return placeholdersOr(
            "deinit",
            "%prefix% %c2%The next item %c1%%player% %c2%drops will no longer explode",
            target
        ).toString()
    }

    override fun onPlayerDropItem(event: PlayerDropItemEvent) {
        // itemDrop is the item entity spawned by the drop, so the explosion happens wherever that
        // entity is when the event fires.
        kaboom(event, event.player, event.itemDrop.location, false)
    }

}
