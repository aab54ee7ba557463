/*
 * Randomizes where the target's stored items sit, moving both items and empty slots around the
 * storage area.
 */
package sn.inpr.ragebaitinator.command.impl.troll

import org.bukkit.Material
import org.bukkit.command.CommandSender
import org.bukkit.inventory.ItemStack
import sn.inpr.ragebaitinator.command.def.Args
import sn.inpr.ragebaitinator.command.def.BaseTroll
import sn.inpr.ragebaitinator.command.def.CommandInfo
import sn.inpr.ragebaitinator.type.RbPlayer

@CommandInfo(
    name = "shuffle",
    description = "Shuffles the player's inventory and hotbar",
    category = CommandInfo.Category.INVENTORY,
    icon = Material.BUNDLE
)
class Shuffle: BaseTroll() {
    override fun init(sender: CommandSender, target: RbPlayer, args: Args): String {
        // Null entries are dropped first, then AIR is added back so that empty slots are shuffled
        // among the items.
        target.storageContents
            .filterNotNull()
            .toMutableList()
            .apply {
                // The list is padded up to 36 entries. For example, 10 items get 26 AIR stacks,
                // giving 36 entries to shuffle.
                while (size < 36) {
                    add(ItemStack(Material.AIR))
                }
            }
            .shuffled()
            .let { target.storageContents = it.toTypedArray() }

        return placeholdersOr("init", "%prefix% %c2%Shuffled %c1%%player%%c2%'s inventory", target).toString()
    }

}
