/*
 * Opens an empty menu of a randomly chosen inventory type on the target's screen.
 */
package sn.inpr.ragebaitinator.command.impl.troll

import org.bukkit.Bukkit
import org.bukkit.Material
import org.bukkit.command.CommandSender
import org.bukkit.event.inventory.InventoryType
import sn.inpr.ragebaitinator.command.def.Args
import sn.inpr.ragebaitinator.command.def.BaseTroll
import sn.inpr.ragebaitinator.command.def.CommandInfo
import sn.inpr.ragebaitinator.type.RbPlayer

@CommandInfo(
    name = "popup",
    description = "Opens a random inventory menu for a player.",
    category = CommandInfo.Category.INVENTORY,
    icon = Material.CRAFTING_TABLE
)
class Popup: BaseTroll() {

    companion object {
        /**
         * The six candidate menu types, which are picked with equal chance.
         */
        val inventoryTypes = listOf(
            InventoryType.CHEST,
            InventoryType.DROPPER,
            InventoryType.HOPPER,
            InventoryType.DISPENSER,
            InventoryType.FURNACE,
            InventoryType.ANVIL
        )
    }

    override fun init(sender: CommandSender, target: RbPlayer, args: Args): String {
        val inventoryType = inventoryTypes.random()
        // A null holder leaves the menu unattached to any block or entity.
        val inventory = Bukkit.createInventory(null, inventoryType)

        target.openInventory(inventory)

        return placeholdersOr("init", "%prefix% %c2%Opened a random inventory menu for %c1%%player%", target).toString()
    }
}
