/*
 * Swaps the positions of the target and a second chosen player, and optionally their inventory
 * contents too. init takes the first player resolved from the second argument and teleports each
 * player to the other's old spot. It then returns a message naming both players, or the language
 * file's player-not-found text if no second player resolved.
 */
package sn.inpr.ragebaitinator.command.impl.troll

import org.bukkit.Material
import org.bukkit.command.CommandSender

import sn.inpr.ragebaitinator.Main
import sn.inpr.ragebaitinator.command.def.Args
import sn.inpr.ragebaitinator.command.def.BaseTroll
import sn.inpr.ragebaitinator.command.def.CommandInfo
import sn.inpr.ragebaitinator.command.def.Targets
import sn.inpr.ragebaitinator.type.RbPlayer

@CommandInfo(
    name = "swap",
    description = "Swaps two players' locations (and inventories if you want to)",
    category = CommandInfo.Category.MOVEMENT,
    icon = Material.ENDER_PEARL
)
class Swap : BaseTroll() {

    private val other = required<Targets>(
        "Player",
        ""
    )

    private val swapInventories = param<Boolean>(
        "Swap Inventories",
        "Whether or not to swap the players' inventories",
        false
    )

    override val syntax = withTarget(other, swapInventories)

    override fun init(sender: CommandSender, target: RbPlayer, args: Args): String {
        // Only the first resolved player from the second argument is used; if none resolves, the
        // not-found message is returned.
        args.getOrNull(other)?.first()?.let { target2 ->
            val swapInventories = args[swapInventories]
            // The target's location is saved before teleporting, so the second player still
            // receives the target's original spot.
            val playerALocation = target.location
            target.teleport(target2.location)
            target2.teleport(playerALocation)
            if (swapInventories) {
                // The target's contents are held in a local so they survive after being replaced
                // by the second player's.
                val playerAInventory = target.contents
                target.contents = target2.contents
                target2.contents = playerAInventory
            }

            // The two names fill the playerA and playerB placeholders, not the single %player%
            // one.
            return placeholdersOr("init", "%prefix% %c1%%playerA% %c2%and %c1%%playerB% %c2%have swapped places")
                .put("playerA", target.name)
                .put("playerB", target2.name)
                .toString()
        } ?: return Main.language.playerNotFound.placeholders().toString()
    }

}
