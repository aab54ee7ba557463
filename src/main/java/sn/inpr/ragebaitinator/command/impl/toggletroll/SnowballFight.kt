/*
 * Swaps bow shots by tracked players for snowballs. When a tracked player shoots, the shoot-bow
 * subscriber removes the spawned arrow and launches a snowball from the player with the arrow's
 * velocity. init and deinit only return placeholder messages and store no per-player state.
 */
package sn.inpr.ragebaitinator.command.impl.toggletroll

import org.bukkit.Material
import org.bukkit.command.CommandSender
import org.bukkit.entity.Player
import org.bukkit.entity.Snowball
import org.bukkit.event.entity.EntityShootBowEvent

import sn.inpr.ragebaitinator.command.def.Args
import sn.inpr.ragebaitinator.command.def.BaseToggleTroll
import sn.inpr.ragebaitinator.command.def.CommandInfo
import sn.inpr.ragebaitinator.listeners.EntityShootBowSubscriber
import sn.inpr.ragebaitinator.type.RbPlayer

@CommandInfo(
    name = "snowballfight",
    description = "Replaces every arrow shot by the player with snowballs.",
    category = CommandInfo.Category.COMBAT,
    icon = Material.SNOWBALL,
    attributes = [CommandInfo.Attribute.LOGOUT],
)
class SnowballFight : BaseToggleTroll(), EntityShootBowSubscriber {

    override fun init(sender: CommandSender, target: RbPlayer, args: Args): String {
        return placeholdersOr(
            "init", "%prefix% %c1%%player% %c2%is now reminiscing about their Christmas childhood", target
        ).toString()
    }


    override fun deinit(sender: CommandSender, target: RbPlayer): String {
        return placeholdersOr(
            "deinit", "%prefix% %c1%%player% %c2%is now able to shoot arrows again", target
        ).toString()
    }

    override fun onEntityShootBow(event: EntityShootBowEvent) {
        // Non-player shooters make the cast yield null and return here.
        val player = event.entity as? Player ?: return
        if (!hasPlayer(player)) return

        // The velocity is read before the arrow is removed, so the snowball keeps the arrow's
        // speed and direction, including how far the bow was drawn.
        val velocity = event.projectile.velocity
        event.projectile.remove()
        player.launchProjectile(Snowball::class.java).velocity = velocity
    }

}
