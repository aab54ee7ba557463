/*
 * Makes beds explode under a target player, either once or every time depending on the Persistent
 * parameter. init hands Persistent and Destructive to addBoomFlags from BaseBoomTroll and builds a
 * message to match; onPlayerBedEnter passes overworld bed entries to kaboom with the event, the
 * player and the bed location.
 */
package sn.inpr.ragebaitinator.command.impl.toggletroll

import org.bukkit.Material
import org.bukkit.World
import org.bukkit.command.CommandSender
import org.bukkit.event.player.PlayerBedEnterEvent

import sn.inpr.ragebaitinator.command.def.Args
import sn.inpr.ragebaitinator.command.def.CommandInfo
import sn.inpr.ragebaitinator.command.def.CommandInfo.Attribute
import sn.inpr.ragebaitinator.command.def.CommandInfo.Category
import sn.inpr.ragebaitinator.command.def.Param
import sn.inpr.ragebaitinator.command.def.Parameter
import sn.inpr.ragebaitinator.command.def.common.BaseBoomTroll
import sn.inpr.ragebaitinator.listeners.PlayerBedEnterSubscriber
import sn.inpr.ragebaitinator.type.RbPlayer

@CommandInfo(
    name = "boombed",
    description = "Makes the next (or every) bed a player sleeps in explode.",
    category = Category.EXPLOSIVES,
    icon = Material.RED_BED,
    attributes = [Attribute.LOGOUT]
)
class BoomBed : BaseBoomTroll(), PlayerBedEnterSubscriber {
    private val persistent: Param<Boolean> = param(
        purpose = "Persistent",
        description = "Should this continue to be active after the player sleeps in a bed?",
        default = false
    )
    private val destructive: Param<Boolean> = param(
        purpose = "Destructive",
        description = "Should explosions be destructive?",
        default = false
    )

    override val syntax: List<Parameter<*>> = withTarget(persistent, destructive)

    override fun init(sender: CommandSender, target: RbPlayer, args: Args): String {
        // this. is needed because the local val shadows the param of the same name.
        val persistent = args.get(this.persistent)
        addBoomFlags(target, persistent, args.get(destructive))
        return placeholdersOr(
            "init",
            "%prefix% %c2%%^next% bed %c1%%player% %c2%sleeps in will now explode",
            target
        ).put("next", if (persistent) "every" else "the next")
            .put("^next", if (persistent) "Every" else "The next").toString()
    }

    override fun deinit(sender: CommandSender, target: RbPlayer): String {
        return placeholdersOr(
            "deinit",
            "%prefix% %c2%The next bed %c1%%player% %c2%sleeps in will no longer explode",
            target
        ).toString()
    }

    override fun onPlayerBedEnter(event: PlayerBedEnterEvent) {
        // Bed entries in the Nether or End return here without any explosion.
        if (event.player.world.environment != World.Environment.NORMAL) return
        kaboom(event, event.player, event.bed.location)
    }
}
