/*
 * Arms a player so that a firework boost during a glide passes the interact event, the player and
 * their position to kaboom from BaseBoomTroll. init reads the Persistent and Destructive
 * parameters, stores them through addBoomFlags, and builds a message that says "every" or "the
 * next" depending on persistence. deinit only returns a message. Interactions arrive through
 * PlayerInteractSubscriber, and PlayerUtil's isFireworkBoost decides which of them count.
 */
package sn.inpr.ragebaitinator.command.impl.toggletroll

import org.bukkit.Material
import org.bukkit.command.CommandSender
import org.bukkit.event.player.PlayerInteractEvent

import sn.inpr.ragebaitinator.command.def.Args
import sn.inpr.ragebaitinator.command.def.CommandInfo
import sn.inpr.ragebaitinator.command.def.Param
import sn.inpr.ragebaitinator.command.def.Parameter
import sn.inpr.ragebaitinator.command.def.common.BaseBoomTroll
import sn.inpr.ragebaitinator.listeners.PlayerInteractSubscriber
import sn.inpr.ragebaitinator.type.RbPlayer
import sn.inpr.ragebaitinator.utility.PlayerUtil

@CommandInfo(
  category = CommandInfo.Category.EXPLOSIVES,
  description = "Makes a player explode next (or every) time they try to firework boost while gliding.",
  name = "boomfirework",
  icon = Material.FIREWORK_ROCKET,
  attributes = [CommandInfo.Attribute.LOGOUT]
)
class BoomFirework : BaseBoomTroll(), PlayerInteractSubscriber {
  private val persistent = Param(
    Boolean::class,
    "Persistent",
    "Should this continue to be active after the player tries to firework boost while gliding?",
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
  /**
   * this.persistent names the Param field, because the local variable of the same name shadows it.
   */
  override fun init(sender: CommandSender, target: RbPlayer, args: Args): String {
    val persistent = args.get(this.persistent)
    addBoomFlags(target, persistent, args.get(this.destructive))
    
    return placeholdersOr(
      "init",
      "%prefix% %c1%%player% %c2%will now explode %next% time they firework boost",
      target
    ).put("next", if (persistent) "every" else "the next")
      .put("^next", if (persistent) "Every" else "The next")
      .toString()
  }

  /**
   * The wording is fixed and does not depend on whether the troll was persistent.
   */
  override fun deinit(sender: CommandSender, target: RbPlayer): String {
    return placeholdersOr(
      "deinit",
      "%prefix% %c1%%player% %c2%will no longer explode next time they firework boost",
      target
    ).toString()
  }
  
  override fun onPlayerInteract(event: PlayerInteractEvent) {
    // isFireworkBoost is an extension declared inside PlayerUtil, so with(PlayerUtil) brings it
    // into scope. Any interaction that fails the check falls through and has no effect.
    if (with(PlayerUtil) { event.isFireworkBoost() }) {
      val player = event.player
      // The position used is the player's, not the rocket's.
      val location = event.player.location
      kaboom(event, player, location)
    }
  }
}
