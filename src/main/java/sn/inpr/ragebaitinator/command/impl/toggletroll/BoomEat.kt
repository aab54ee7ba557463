/*
 * Makes a target player explode when they eat. init passes the parsed persistent and destructive
 * flags with the target to addBoomFlags and returns a confirmation. onPlayerItemConsume calls
 * kaboom at the player's own location for consumed food. Unlike the other explosive toggles, the
 * location is the player rather than an object they interacted with. kaboom is also called here
 * without the fourth argument the others pass as false.
 */
package sn.inpr.ragebaitinator.command.impl.toggletroll

import org.bukkit.Material
import org.bukkit.command.CommandSender
import org.bukkit.event.player.PlayerItemConsumeEvent
import sn.inpr.ragebaitinator.command.def.Args
import sn.inpr.ragebaitinator.command.def.CommandInfo
import sn.inpr.ragebaitinator.command.def.Param
import sn.inpr.ragebaitinator.command.def.common.BaseBoomTroll
import sn.inpr.ragebaitinator.listeners.PlayerItemConsumeSubscriber
import sn.inpr.ragebaitinator.type.RbPlayer

@CommandInfo(
    name = "boomeat",
    description = "Makes a player explode next (or every) time they eat something.",
    category = CommandInfo.Category.EXPLOSIVES,
    icon = Material.COOKED_BEEF,
    attributes = [CommandInfo.Attribute.LOGOUT]
)
class BoomEat : BaseBoomTroll(), PlayerItemConsumeSubscriber {

    private val persistent = Param(
        Boolean::class, "Persistent",
        "Should this continue to be active after the player eats something?",
        true, emptyList(), false, emptyList(), false
    )
    private val destructive = Param(
        Boolean::class, "Destructive",
        "Should explosions be destructive?",
        true, emptyList(), false, emptyList(), false
    )

    override val syntax = withTarget(persistent, destructive)

    override fun init(sender: CommandSender, target: RbPlayer, args: Args): String {
        // The initializer reads the Param property, since a local is not visible inside its own
        // initializer.
        val persistent = args[persistent]
        addBoomFlags(target, persistent, args[destructive])
        // This template uses the lowercase %next%, giving "will now explode every time they eat
        // something" when persistent is true and "the next time" when false.
        return placeholdersOr(
            "init",
            "%prefix% %c1%%player% %c2%will now explode %next% time they eat something",
            target
        ).put("next", if (persistent) "every" else "the next")
            .put("^next", if (persistent) "Every" else "The next")
            .toString()
    }

    override fun deinit(sender: CommandSender, target: RbPlayer): String {
        return placeholdersOr(
            "deinit",
            "%prefix% %c1%%player% %c2%will no longer explode next time they eat something",
            target
        ).toString()
    }

    override fun onPlayerItemConsume(event: PlayerItemConsumeEvent) {
        // Consume events also fire for items that are not food, such as potions and milk buckets;
        // isEdible keeps those from triggering an explosion.
        if (event.item.type.isEdible) {
            // Relies on kaboom's default for the trailing parameter instead of passing false.
            kaboom(event, event.player, event.player.location)
        }
    }

}
