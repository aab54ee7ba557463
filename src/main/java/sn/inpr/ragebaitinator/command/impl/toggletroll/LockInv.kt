/*
 * Stops a target from clicking or dragging items in any inventory view. The exception is when the
 * top inventory belongs to a plugin Menu, so the plugin's own GUIs keep working. Both event hooks
 * resolve the clicker as a Player and check the holder of the top inventory. They pass that result
 * to locked, which combines it with hasPlayer.
 */
package sn.inpr.ragebaitinator.command.impl.toggletroll

import org.bukkit.Material
import org.bukkit.command.CommandSender
import org.bukkit.entity.Player
import org.bukkit.event.inventory.InventoryClickEvent
import org.bukkit.event.inventory.InventoryDragEvent
import sn.inpr.ragebaitinator.command.def.Args
import sn.inpr.ragebaitinator.command.def.BaseToggleTroll
import sn.inpr.ragebaitinator.command.def.CommandInfo
import sn.inpr.ragebaitinator.command.def.CommandInfo.Attribute
import sn.inpr.ragebaitinator.command.def.CommandInfo.Category
import sn.inpr.ragebaitinator.gui.def.Menu
import sn.inpr.ragebaitinator.listeners.InventoryClickSubscriber
import sn.inpr.ragebaitinator.listeners.InventoryDragSubscriber
import sn.inpr.ragebaitinator.type.RbPlayer

@CommandInfo(
  name = "lockinv",
  description = "Look, but don't touch. Prevents a player from moving anything around in their inventory.",
  category = Category.INVENTORY,
  icon = Material.SHULKER_BOX,
  attributes = [ Attribute.LOGOUT ]
)
class LockInv : BaseToggleTroll(), InventoryClickSubscriber, InventoryDragSubscriber {

  override fun init(sender: CommandSender, target: RbPlayer, args: Args): String {
    return placeholdersOr(
      "init",
      "%prefix% %c1%%player% %c2%can no longer touch their inventory",
      target
    ).toString()
  }

  override fun deinit(sender: CommandSender, target: RbPlayer): String {
    return placeholdersOr(
      "deinit",
      "%prefix% %c1%%player% %c2%can touch their inventory again",
      target
    ).toString()
  }

  // Affected players stay locked unless the open inventory is a plugin menu
  private fun locked(player: Player, menu: Boolean): Boolean {
    // Example: a listed player in their own inventory gives true && !false = true, so the click is
    // cancelled. The same player inside a Menu gives true && !true = false, so the click goes
    // through.
    return hasPlayer(player) && !menu
  }

  override fun onInventoryClick(event: InventoryClickEvent) {
    // Clickers that are not players are ignored.
    val player = event.whoClicked as? Player ?: return

    // Only the holder of the top inventory is checked. So while a Menu is open, clicks in the
    // player's own lower inventory are allowed as well.
    event.cancelIf(locked(player, (event.view.topInventory.holder is Menu)))
  }

  override fun onInventoryDrag(event: InventoryDragEvent) {
    val player = event.whoClicked as? Player ?: return

    // Spreading items by dragging fires this drag event instead of a click, so it needs its own
    // check.
    event.cancelIf(locked(player, (event.view.topInventory.holder is Menu)))
  }

}
