/*
 * Toggles a per-player effect that swaps fishing catches for silverfish. BaseToggleTroll holds
 * which players are tracked, and init and deinit only return the status messages. onPlayerFish
 * acts only on a tracked player's CAUGHT_FISH event. It removes the caught entity and spawns
 * MathUtil.random(1, 3) silverfish at its spot, each launched at the player and set to target
 * them.
 */
package sn.inpr.ragebaitinator.command.impl.toggletroll

import org.bukkit.Material
import org.bukkit.command.CommandSender
import org.bukkit.entity.Silverfish
import org.bukkit.event.player.PlayerFishEvent
import org.bukkit.util.Vector

import sn.inpr.ragebaitinator.command.def.Args
import sn.inpr.ragebaitinator.command.def.BaseToggleTroll
import sn.inpr.ragebaitinator.command.def.CommandInfo
import sn.inpr.ragebaitinator.command.def.CommandInfo.Category
import sn.inpr.ragebaitinator.command.def.CommandInfo.Attribute.LOGOUT
import sn.inpr.ragebaitinator.listeners.PlayerFishSubscriber
import sn.inpr.ragebaitinator.type.RbPlayer
import sn.inpr.ragebaitinator.utility.MathUtil

@CommandInfo(
    name = "badloot",
    description = "Makes a player catch silverfish instead of fish.",
    category = Category.INVENTORY,
    attributes = [ LOGOUT ],
    icon = Material.FISHING_ROD
)
class BadLoot : BaseToggleTroll(), PlayerFishSubscriber {

    override fun init(sender: CommandSender, target: RbPlayer, args: Args): String =
        placeholdersOr("init", "%prefix% %c1%%player% %c2%is now an extremely unlucky fisher(wo)man", target).toString()

    override fun deinit(sender: CommandSender, target: RbPlayer): String =
        placeholdersOr("deinit", "%prefix% %c1%%player% %c2%now has regular fishing luck", target).toString()

    override fun onPlayerFish(event: PlayerFishEvent) {
        if(!this.hasPlayer(event.player) || event.state != PlayerFishEvent.State.CAUGHT_FISH) return
        // A catch with no entity ends the handler before anything is removed or spawned.
        val hooked = event.caught ?: return
        // The removed entity's location is still read below, both as the spawn point and as the
        // start of the launch direction.
        hooked.remove()
        val num = MathUtil.random(1, 3)
        // Velocity is the unit vector from the catch to the player, scaled by distance / 7.5, plus
        // 0.55 upward. A catch 15 blocks away gets a speed of 2 toward the player plus the lift.
        // Every silverfish gets the same velocity because it depends only on the two locations.
        repeat(num) {
            (event.player.world.spawn(hooked.location, Silverfish::class.java)).run {
                // Fling the silverfish towards the player, like a reeled-in catch
                this.velocity = (event.player.location.toVector().subtract(hooked.location.toVector()).normalize()
                    .multiply(event.player.location.distance(hooked.location)/7.5)
                ).add(Vector(0.0, 0.55, 0.0))
                // Setting target makes each silverfish go after the fisher.
                this.target = event.player
            }
        }
    }

}
