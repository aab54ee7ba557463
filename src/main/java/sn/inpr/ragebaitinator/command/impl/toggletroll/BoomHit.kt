/*
 * Arms a player so that any entity they damage triggers kaboom at the victim's position. The
 * damage can come directly or from a projectile the player shot. init reads Persistent and
 * Destructive, hands them to addBoomFlags and builds the message. deinit returns a fixed message.
 * The handler turns the attacker into an RbPlayer through the asRb and shooterRb extensions.
 * Unlike the elytra, firework and pickup variants, it passes a fourth argument, false, to kaboom.
 */
package sn.inpr.ragebaitinator.command.impl.toggletroll

import org.bukkit.Material
import org.bukkit.command.CommandSender
import org.bukkit.entity.Projectile
import org.bukkit.event.entity.EntityDamageByEntityEvent

import sn.inpr.ragebaitinator.command.def.Args
import sn.inpr.ragebaitinator.command.def.CommandInfo
import sn.inpr.ragebaitinator.command.def.Param
import sn.inpr.ragebaitinator.command.def.Parameter
import sn.inpr.ragebaitinator.command.def.common.BaseBoomTroll
import sn.inpr.ragebaitinator.listeners.EntityDamageByEntitySubscriber
import sn.inpr.ragebaitinator.type.RbPlayer
import sn.inpr.ragebaitinator.type.asRb
import sn.inpr.ragebaitinator.type.shooterRb

@CommandInfo(
  category = CommandInfo.Category.EXPLOSIVES,
  description = "Makes the next (or every) entity a player hits explode.",
  name = "boomhit",
  icon = Material.DIAMOND_SWORD,
  attributes = [CommandInfo.Attribute.LOGOUT]
)
class BoomHit : BaseBoomTroll(), EntityDamageByEntitySubscriber {
  private val persistent = Param(
    Boolean::class,
    "Persistent",
    "Should this continue to be active after the player hits something?",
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
    // this.persistent reaches the Param field past the local variable of the same name.
    val persistent = args.get(this.persistent)
    addBoomFlags(target, persistent, args.get(this.destructive))
    
    // This template opens with %^next%, so it relies on the capitalised form. A persistent troll
    // reads "Every entity"; otherwise it reads "The next entity".
    return placeholdersOr(
      "init",
      "%prefix% %c2%%^next% entity %c1%%player% %c2%hits will now explode",
      target
    ).put("next", if (persistent) "every" else "the next")
      .put("^next", if (persistent) "Every" else "The next")
      .toString()
  }

  /**
   * This message stays the same whether or not the troll was set up as persistent.
   */
  override fun deinit(sender: CommandSender, target: RbPlayer): String {
    return placeholdersOr(
      "deinit",
      "%prefix% %c2%The next entity %c1%%player% %c2%hits will no longer explode",
      target
    ).toString()
  }
  
  override fun onEntityDamageByEntity(event: EntityDamageByEntityEvent) {
    // Direct attacker, or the shooter when the damager is a projectile
    val player = event.damager.asRb ?: (event.damager as? Projectile)?.shooterRb ?: return
  
    // Damage that is already cancelled does not count as a hit, so it sets nothing off.
    if (event.isCancelled) return
  
    // The explosion is placed at the entity that was hit, not at the attacker.
    val location = event.entity.location
    kaboom(event, player, location, false)
  }
}
