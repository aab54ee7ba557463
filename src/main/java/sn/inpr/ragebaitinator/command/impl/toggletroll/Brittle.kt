/*
 * Makes a player die the next time they take damage. When any entity is damaged, the event is
 * checked against the toggled set. For a toggled player the damage is raised to the utility
 * maximum, and the toggle is used up by the same check.
 */
package sn.inpr.ragebaitinator.command.impl.toggletroll

import sn.inpr.ragebaitinator.type.RbPlayer

import org.bukkit.Material
import org.bukkit.command.CommandSender
import org.bukkit.event.entity.EntityDamageEvent
import sn.inpr.ragebaitinator.command.def.Args
import sn.inpr.ragebaitinator.command.def.BaseToggleTroll
import sn.inpr.ragebaitinator.command.def.CommandInfo
import sn.inpr.ragebaitinator.listeners.EntityDamageSubscriber
import sn.inpr.ragebaitinator.type.asRb
import sn.inpr.ragebaitinator.utility.PlayerUtil

@CommandInfo(
  name = "brittle",
  description = "Kills a player next time they take damage.",
  icon = Material.GLASS,
  category = CommandInfo.Category.COMBAT,
  attributes = [CommandInfo.Attribute.LOGOUT, CommandInfo.Attribute.DEATH]
)
class Brittle : BaseToggleTroll(), EntityDamageSubscriber {

  override fun init(sender: CommandSender, target: RbPlayer, args: Args): String {
    return placeholdersOr("init", "%prefix% %c1%%player% %c2%will now die next time they take damage", target)
      .toString()
  }

  override fun deinit(sender: CommandSender, target: RbPlayer): String {
    return placeholdersOr("deinit", "%prefix% %c1%%player% %c2%will no longer die next time they take damage", target)
      .toString()
  }

  override fun onEntityDamage(event: EntityDamageEvent) {
    // Entities for which asRb gives null are skipped.
    val player = event.entity.asRb ?: return
    // Damage is only raised when removePlayer returns true. As a result, the hit that triggers the
    // troll also ends it, and later hits deal normal damage.
    if (removePlayer(player)) {
      event.damage = PlayerUtil.MAX_POSSIBLE_DAMAGE
    }
  }

}
