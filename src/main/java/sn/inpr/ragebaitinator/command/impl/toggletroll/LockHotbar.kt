/*
 * Stops a target from changing their held item. Hotbar slot changes and swaps with the off hand
 * are cancelled while the player is listed. init and deinit only return the announcements. The
 * lock comes entirely from the two event hooks checking hasPlayer, so it ends as soon as the
 * player is no longer listed.
 */
package sn.inpr.ragebaitinator.command.impl.toggletroll

import org.bukkit.Material
import org.bukkit.command.CommandSender
import org.bukkit.event.player.PlayerItemHeldEvent
import org.bukkit.event.player.PlayerSwapHandItemsEvent
import sn.inpr.ragebaitinator.command.def.Args
import sn.inpr.ragebaitinator.command.def.BaseToggleTroll
import sn.inpr.ragebaitinator.command.def.CommandInfo
import sn.inpr.ragebaitinator.command.def.CommandInfo.Attribute
import sn.inpr.ragebaitinator.command.def.CommandInfo.Category
import sn.inpr.ragebaitinator.listeners.PlayerItemHeldSubscriber
import sn.inpr.ragebaitinator.listeners.PlayerSwapHandItemsSubscriber
import sn.inpr.ragebaitinator.type.RbPlayer

@CommandInfo(
  name = "lockhotbar",
  description = "Stuck with what you've got. Prevents a player from changing their held item.",
  category = Category.INVENTORY,
  icon = Material.TRIPWIRE_HOOK,
  attributes = [ Attribute.LOGOUT ]
)
class LockHotbar : BaseToggleTroll(), PlayerItemHeldSubscriber, PlayerSwapHandItemsSubscriber {

  override fun init(sender: CommandSender, target: RbPlayer, args: Args): String {
    return placeholdersOr(
      "init",
      "%prefix% %c1%%player% %c2%is now stuck with the item they're holding",
      target
    ).toString()
  }

  override fun deinit(sender: CommandSender, target: RbPlayer): String {
    return placeholdersOr(
      "deinit",
      "%prefix% %c1%%player% %c2%can change their held item again",
      target
    ).toString()
  }

  override fun onPlayerItemHeld(event: PlayerItemHeldEvent) {
    // Only listed players have their slot change cancelled. Events from every other player pass
    // through.
    event.cancelIf(hasPlayer(event.player))
  }

  override fun onPlayerSwapHandItems(event: PlayerSwapHandItemsEvent) {
    // Swapping hands also changes what is held, so it is blocked with the same check.
    event.cancelIf(hasPlayer(event.player))
  }

}
