/*
 * Arms a player so that picking up an item calls kaboom at that item's position. init takes
 * Persistent and Destructive, hands them to addBoomFlags, and builds a message whose sentence
 * starts with %^next%. deinit returns a fixed message. The handler comes through
 * EntityPickupItemSubscriber and ignores pickups by anything other than a player. Unlike the hit
 * variant, it does not check whether the event was cancelled before calling kaboom.
 */
package sn.inpr.ragebaitinator.command.impl.toggletroll

import org.bukkit.Material
import org.bukkit.command.CommandSender
import org.bukkit.entity.Player
import org.bukkit.event.entity.EntityPickupItemEvent

import sn.inpr.ragebaitinator.command.def.Args
import sn.inpr.ragebaitinator.command.def.CommandInfo
import sn.inpr.ragebaitinator.command.def.Param
import sn.inpr.ragebaitinator.command.def.Parameter
import sn.inpr.ragebaitinator.command.def.common.BaseBoomTroll
import sn.inpr.ragebaitinator.listeners.EntityPickupItemSubscriber
import sn.inpr.ragebaitinator.type.RbPlayer

@CommandInfo(
  category = CommandInfo.Category.EXPLOSIVES,
  description = "Makes the next (or every) item a player picks up explode.",
  name = "boompickup",
  icon = Material.HOPPER_MINECART,
  attributes = [CommandInfo.Attribute.LOGOUT]
)
class BoomPickup : BaseBoomTroll(), EntityPickupItemSubscriber {
  private val persistent = Param(
    Boolean::class,
    "Persistent",
    "Should this continue to be active after the player picks up an item?",
    true,
    emptyList(),
    false,
    emptyList(),
    false
  )
  private val destructive = Param(
    Boolean::class,
    "Destructive",
    "Should explosions be destructive?",
    true,
    emptyList(),
    false,
    emptyList(),
    false
  )
  
  override val syntax: List<Parameter<*>> = withTarget(persistent, destructive)
  override fun init(sender: CommandSender, target: RbPlayer, args: Args): String {
    val persistent = args.get(this.persistent)
    addBoomFlags(target, persistent, args.get(this.destructive))
    
    // The capitalised placeholder comes first here: a persistent troll reads "Every item",
    // otherwise "The next item".
    return placeholdersOr(
      "init",
      "%prefix% %c2%%^next% item %c1%%player% %c2%picks up will now explode",
      target
    ).put("next", if (persistent) "every" else "the next")
      .put("^next", if (persistent) "Every" else "The next")
      .toString()
  }

  override fun deinit(sender: CommandSender, target: RbPlayer): String {
    return placeholdersOr(
      "deinit",
      "%prefix% %c2%The next item %c1%%player% %c2%picks up will no longer explode",
      target
    ).toString()
  }
  
  override fun onEntityPickupItem(event: EntityPickupItemEvent) {
    val player = event.entity
    // Mobs and other non-player entities picking up items are ignored.
    if (player !is Player) return
  
    // The item entity's own position is used, which need not match the player's position.
    val location = event.item.location
    kaboom(event, player, location)
  }
}
