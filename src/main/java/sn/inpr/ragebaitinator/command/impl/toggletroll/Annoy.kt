/*
 * Plays the villager ambient sound to the target at their own location on a random timer. init
 * starts the timer and returns the message, and deinit only returns the message.
 */
package sn.inpr.ragebaitinator.command.impl.toggletroll

import org.bukkit.Material
import org.bukkit.command.CommandSender
import sn.inpr.ragebaitinator.command.def.Args
import sn.inpr.ragebaitinator.command.def.BaseToggleTroll
import sn.inpr.ragebaitinator.command.def.CommandInfo
import sn.inpr.ragebaitinator.type.RbPlayer

@CommandInfo(
    name = "annoy",
    description = "Hrmm. Annoys a player with villager sounds.",
    category = CommandInfo.Category.ILLUSIONS,
    icon = Material.VILLAGER_SPAWN_EGG,
    attributes = [CommandInfo.Attribute.LOGOUT],
)
class Annoy : BaseToggleTroll() {
    override fun init(
        sender: CommandSender,
        target: RbPlayer,
        args: Args,
    ): String {
        // The first delay is 0, so a sound plays straight away, and later sounds come 100 to 200
        // units apart. Volume and pitch are both 1.
        setTaskRandomTimer(target, { -> target.playSound(target.location, "entity.villager.ambient", 1f, 1f) }, 0, 100, 200)
        return placeholdersOr("init", "%prefix% %c1%%player% %c2%is now hearing voices in their head", target).toString()
    }

    override fun deinit(
        sender: CommandSender,
        target: RbPlayer,
    ) = placeholdersOr("deinit", "%prefix% %c2%The voices of the villagers have left %c1%%player% %c2%alone... for now", target).toString()
}
