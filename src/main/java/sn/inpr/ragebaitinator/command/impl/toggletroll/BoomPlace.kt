/*
 * Makes blocks a target places explode, once or on every placement, using the explosion flag and
 * trigger handling inherited from BaseBoomTroll. The command arguments for persistence and
 * destructiveness are passed to addBoomFlags when the troll starts. Each block placement then
 * hands the event, the player and the block's location to kaboom.
 */
package sn.inpr.ragebaitinator.command.impl.toggletroll

import sn.inpr.ragebaitinator.type.RbPlayer

import org.bukkit.Material
import org.bukkit.command.CommandSender
import org.bukkit.event.block.BlockPlaceEvent
import sn.inpr.ragebaitinator.command.def.Args
import sn.inpr.ragebaitinator.command.def.CommandInfo
import sn.inpr.ragebaitinator.command.def.Param
import sn.inpr.ragebaitinator.command.def.Parameter
import sn.inpr.ragebaitinator.command.def.common.BaseBoomTroll
import sn.inpr.ragebaitinator.listeners.BlockPlaceSubscriber

@CommandInfo(
  name = "boomplace",
  attributes = [CommandInfo.Attribute.LOGOUT],
  description = "Makes the next (or every) block a player places explode.",
  icon = Material.COBBLESTONE,
  category = CommandInfo.Category.EXPLOSIVES
)
class BoomPlace : BaseBoomTroll(), BlockPlaceSubscriber {
  private val persistent = Param(
    Boolean::class,
    "Persistent",
    "Should this continue to be active after the player places a block?",
    true,
    default = false
  )
  private val destructive = Param(
    Boolean::class,
    "Destructive",
    "Should explosions be destructive?",
    true,
    default = false
  )

  /**
   * The target parameter comes first, followed by persistent and then destructive, so arguments
   * are read in that order.
   */
  override val syntax: List<Parameter<*>> = withTarget(persistent, destructive)

  override fun init(sender: CommandSender, target: RbPlayer, args: Args): String {
    val persistent = args[this.persistent]
    // Both flags are recorded for the target here, so onBlockPlace needs no command arguments of
    // its own.
    addBoomFlags(target, persistent, args[this.destructive])
    // "^next" is the capitalised form used at the start of the default sentence, so
    // persistent=true yields "Every block … places will now explode".
    return placeholdersOr("init", "%prefix% %c2%%^next% block %c1%%player% %c2%places will now explode", target)
      .put("next", if (persistent) "every" else "the next")
      .put("^next", if (persistent) "Every" else "The next")
      .toString()
  }

  override fun deinit(sender: CommandSender, target: RbPlayer): String {
    // The message always says "The next block", even if persistent was set.
    return placeholdersOr("deinit", "%prefix% %c2%The next block %c1%%player% %c2%places will no longer explode", target)
      .toString()
  }

  override fun onBlockPlace(event: BlockPlaceEvent) {
    val player = event.player
    val location = event.block.location
    kaboom(event, player, location)
  }
}
