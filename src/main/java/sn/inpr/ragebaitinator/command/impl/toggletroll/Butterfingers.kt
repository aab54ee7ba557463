/*
 * Gives a toggled player a per-action chance of dropping the item in their main hand. Left clicks,
 * block breaks and direct melee hits all feed into roll. Roll reads the stored chance and a
 * last-roll timestamp from the player's fields, applies a short cooldown, and then decides. A drop
 * is deferred to a scheduled task, which clears the hand and throws the item forward.
 */
package sn.inpr.ragebaitinator.command.impl.toggletroll

import sn.inpr.ragebaitinator.type.RbPlayer

import org.bukkit.Material
import org.bukkit.command.CommandSender
import org.bukkit.entity.Player
import org.bukkit.event.block.Action
import org.bukkit.event.block.BlockBreakEvent
import org.bukkit.event.entity.EntityDamageByEntityEvent
import org.bukkit.event.player.PlayerInteractEvent
import org.bukkit.util.Vector
import sn.inpr.ragebaitinator.Main
import sn.inpr.ragebaitinator.command.def.Args
import sn.inpr.ragebaitinator.command.def.BaseToggleTroll
import sn.inpr.ragebaitinator.command.def.CommandInfo
import sn.inpr.ragebaitinator.command.def.Param
import sn.inpr.ragebaitinator.command.def.Parameter
import sn.inpr.ragebaitinator.listeners.BlockBreakSubscriber
import sn.inpr.ragebaitinator.listeners.EntityDamageByEntitySubscriber
import sn.inpr.ragebaitinator.listeners.PlayerInteractSubscriber
import sn.inpr.ragebaitinator.type.rb
import sn.inpr.ragebaitinator.utility.MathUtil

@CommandInfo(
  name = "butterfingers",
  description = "Greasy hands. The item a player is holding sometimes flies out of their hand when they swing, mine or attack.",
  icon = Material.SLIME_BALL,
  category = CommandInfo.Category.INVENTORY,
  attributes = arrayOf(CommandInfo.Attribute.LOGOUT)
)
class Butterfingers : BaseToggleTroll(), PlayerInteractSubscriber, BlockBreakSubscriber, EntityDamageByEntitySubscriber {

  private companion object {
    /**
     * Because of this cooldown, one swing that fires several events (for example a left click and
     * a block break) counts as a single roll.
     */
    const val COOLDOWN_MILLIS = 250L
  }

  /**
   * Chance must be between 0 and 1 and defaults to 0.1, meaning about one drop in ten actions.
   */
  private val chance = Param(
    Double::class,
    "Chance",
    "The chance that an action makes them drop their item (min 0, max 1).",
    true,
    default = 0.1,
    range = 0.0..1.0
  )

  override val syntax: List<Parameter<*>> = withTarget(chance)

  override fun init(sender: CommandSender, target: RbPlayer, args: Args): String {
    // This per-player value is what roll reads; players without it never drop anything.
    setField(target, "chance", args[chance])
    return placeholdersOr("init", "%prefix% %c1%%player% %c2%now has butterfingers", target).toString()
  }

  override fun deinit(sender: CommandSender, target: RbPlayer): String {
    return placeholdersOr("deinit", "%prefix% %c1%%player% %c2%has a firm grip again", target).toString()
  }

  private fun roll(player: Player) {
    val chance = getField<Double>(player.rb, "chance") ?: return
    val now = System.currentTimeMillis()
    // A missing lastRoll counts as 0, so the first roll always passes. With a last roll at 1000
    // and now at 1200, the difference of 200 is below 250, so the roll is skipped.
    if (now - (getField<Long>(player.rb, "lastRoll") ?: 0L) < COOLDOWN_MILLIS) return
    // The timestamp is stored before the random check, so failed rolls also start the cooldown.
    setField(player, "lastRoll", now)
    if (MathUtil.randomBool(chance) && !player.inventory.itemInMainHand.type.isAir) {
      // Because the task runs later, the held item and the online state are checked again inside
      // it.
      Main.runTask {
        val held = player.inventory.itemInMainHand
        if (!player.isOnline || held.type.isAir) return@runTask
        // The hand is emptied before the drop is spawned, so the item exists only as the dropped
        // entity.
        player.inventory.setItemInMainHand(null)
        // Drop
        val direction = player.location.direction
        val item = player.world.dropItem(player.eyeLocation.subtract(0.0, 0.3, 0.0), held)
        // The look direction is scaled by 0.15–0.4, with sideways jitter of ±0.1 and an upward
        // lift of 0.1–0.3.
        item.velocity = direction.multiply(MathUtil.random(0.15, 0.4))
          .add(Vector(MathUtil.random(-0.1, 0.1), MathUtil.random(0.1, 0.3), MathUtil.random(-0.1, 0.1)))
        // 40 ticks is two seconds at the normal 20 ticks per second, which stops the player from
        // instantly grabbing the item back.
        item.pickupDelay = 40
      }
    }
  }

  override fun onPlayerInteract(event: PlayerInteractEvent) {
    // Right clicks never roll.
    if (event.action == Action.LEFT_CLICK_AIR || event.action == Action.LEFT_CLICK_BLOCK) {
      val player = event.player
      roll(player)
    }
  }

  override fun onBlockBreak(event: BlockBreakEvent) {
    val player = event.player
    roll(player)
  }

  override fun onEntityDamageByEntity(event: EntityDamageByEntityEvent) {
    // Only a direct player damager rolls, so hits from projectiles are ignored.
    val player = event.damager as? Player ?: return
    roll(player)
  }
}
