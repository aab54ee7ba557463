/*
 * Arms a player so that starting an elytra glide passes the glide event, the player and their own
 * position to kaboom from BaseBoomTroll. init reads the Persistent and Destructive parameters,
 * stores them on the target through addBoomFlags and returns a status message. deinit only returns
 * the matching "off" message. The handler is reached through EntityToggleGlideSubscriber and makes
 * no per-player check of its own, so whether this player is armed is left to kaboom.
 */
package sn.inpr.ragebaitinator.command.impl.toggletroll

import org.bukkit.Material
import org.bukkit.command.CommandSender
import org.bukkit.entity.Player
import org.bukkit.event.entity.EntityToggleGlideEvent

import sn.inpr.ragebaitinator.command.def.Args
import sn.inpr.ragebaitinator.command.def.CommandInfo
import sn.inpr.ragebaitinator.command.def.Param
import sn.inpr.ragebaitinator.command.def.Parameter
import sn.inpr.ragebaitinator.command.def.common.BaseBoomTroll
import sn.inpr.ragebaitinator.listeners.EntityToggleGlideSubscriber
import sn.inpr.ragebaitinator.type.RbPlayer

@CommandInfo(
  category = CommandInfo.Category.EXPLOSIVES,
  description = "Makes a player explode next (or every) time they try to use their elytra.",
  name = "boomelytra",
  icon = Material.ELYTRA,
  attributes = [CommandInfo.Attribute.LOGOUT]
)
class BoomElytra : BaseBoomTroll(), EntityToggleGlideSubscriber {
  private val persistent = Param(
    Boolean::class,
    "Persistent",
    "Should this continue to be active after the player tries to use their elytra?",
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
   * The local persistent shadows the Param field, so this.persistent is needed to read the field
   * itself.
   */
  override fun init(sender: CommandSender, target: RbPlayer, args: Args): String {
    val persistent = args.get(this.persistent)
    addBoomFlags(target, persistent, args.get(this.destructive))
    
    // The flag also picks the wording: true fills %next% with "every", giving "every time", and
    // false gives "the next time". The capitalised %^next% is filled too, so either form used by
    // the message text gets replaced.
    return placeholdersOr(
      "init",
      "%prefix% %c1%%player% %c2%will now explode %next% time they start gliding",
      target
    ).put("next", if (persistent) "every" else "the next")
      .put("^next", if (persistent) "Every" else "The next")
      .toString()
  }

  /**
   * The same message is returned whether the troll was set up as persistent or not.
   */
  override fun deinit(sender: CommandSender, target: RbPlayer): String {
    return placeholdersOr(
      "deinit",
      "%prefix% %c1%%player% %c2%will no longer explode next time they start gliding",
      target
    ).toString()
  }

  override fun onEntityToggleGlide(event: EntityToggleGlideEvent) {
    val player = event.entity
    // Entities that are not players are ignored.
    if (player !is Player) return
    // The event also fires when gliding stops; only the start of a glide sets it off.
    if (!event.isGliding) return
  
    // The explosion spot is where the player stands at the moment the glide begins.
    val location = player.location
    kaboom(event, player, location)
  }
}
