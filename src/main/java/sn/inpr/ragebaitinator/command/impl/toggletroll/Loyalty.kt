/*
 * Makes the projectiles a target shoots curve back towards the target's own eyes. Both launch
 * hooks add the projectile to a per-player set stored in the field named homing. init starts a
 * per-tick task that walks that set, drops projectiles that have landed or died, and steers the
 * rest. The launch hook also moves each new projectile one block forward along its path.
 */
package sn.inpr.ragebaitinator.command.impl.toggletroll

import org.bukkit.Material
import org.bukkit.command.CommandSender
import org.bukkit.entity.Entity
import org.bukkit.entity.Player
import org.bukkit.event.entity.EntityShootBowEvent
import org.bukkit.event.entity.ProjectileLaunchEvent
import sn.inpr.ragebaitinator.command.def.Args
import sn.inpr.ragebaitinator.command.def.BaseToggleTroll
import sn.inpr.ragebaitinator.command.def.CommandInfo
import sn.inpr.ragebaitinator.command.def.CommandInfo.Attribute
import sn.inpr.ragebaitinator.command.def.CommandInfo.Category
import sn.inpr.ragebaitinator.listeners.EntityShootBowSubscriber
import sn.inpr.ragebaitinator.listeners.ProjectileLaunchSubscriber
import sn.inpr.ragebaitinator.type.RbPlayer
import sn.inpr.ragebaitinator.type.rb

@CommandInfo(
  name = "loyalty",
  description = "Stop shooting yourself!",
  category = Category.COMBAT,
  icon = Material.TRIDENT,
  attributes = [ Attribute.LOGOUT ]
)
class Loyalty : BaseToggleTroll(), EntityShootBowSubscriber, ProjectileLaunchSubscriber {

  override fun init(sender: CommandSender, target: RbPlayer, args: Args): String {
    // The set must exist before any shot so the hooks have somewhere to add projectiles. Each init
    // starts with a fresh, empty set.
    setField(target, "homing", mutableSetOf<Entity>())
    setTaskTimer(target,
      {
        // The tick is skipped while the homing field is missing or null.
        if (!hasField(target, "homing")) return@setTaskTimer

        val homing = rawField(target, "homing") as MutableSet<Entity>? ?: return@setTaskTimer

        // An explicit iterator lets finished projectiles be removed during the loop without a
        // ConcurrentModificationException.
        val iterator = homing.iterator()

        while (iterator.hasNext()) {
          val projectile = iterator.next()

          // Projectiles that have landed or died are removed, which keeps the set from growing
          // without bound.
          if (projectile.isOnGround || projectile.isDead) {
            iterator.remove()
            continue
          }

          // Steer the projectile back towards the shooter's eyes
          val direction = target.location.add(0.0, target.eyeHeight, 0.0).toVector().subtract(projectile.location.toVector())
          val velocity = projectile.velocity

          // Skips projectiles sitting exactly at the eyes, where normalize would divide by zero,
          // and projectiles with no speed.
          if (direction.lengthSquared() > 0.0 && velocity.lengthSquared() > 0.0) {
            val speed = velocity.length()
            // Keeps 95% of the old velocity and adds a pull towards the eyes equal to 40% of the
            // current speed. Example: a projectile moving directly away at 2.0 becomes 1.9 - 0.8 =
            // 1.1 away. The next tick it becomes 1.045 - 0.44 = 0.605 away, so it slows, then
            // turns back.
            projectile.velocity = velocity
              .multiply(0.95)
              .add(direction.normalize().multiply(speed * 0.4))
          }

        }
      },
      0L,
      1L
    )
    return placeholdersOr(
      "init",
      "%prefix% %c2%Any projectile %c1%%player% %c2%shoots will now home in on them",
      target
    ).toString()
  }

  override fun deinit(sender: CommandSender, target: RbPlayer): String {
    return placeholdersOr(
      "deinit",
      "%prefix% %c2%Any projectile %c1%%player% %c2%shoots will no longer home in on them",
      target
    ).toString()
  }

  override fun onEntityShootBow(event: EntityShootBowEvent) {
    // Only shots by players that are listed are tracked. If the same entity also arrives through
    // onProjectileLaunch, the set keeps just one entry for it.
    val player = event.entity as? Player ?: return

    if (hasPlayer(player)) {
      (rawField(player.rb, "homing") as MutableSet<Entity>?)?.add(event.projectile)
    }
  }

  override fun onProjectileLaunch(event: ProjectileLaunchEvent) {
    val player = event.entity.shooter as? Player ?: return

    if (hasPlayer(player)) {
      (rawField(player.rb, "homing") as MutableSet<Entity>?)?.add(event.entity)
      // The projectile is teleported one block forward along its unit direction. One with zero
      // velocity stays where it is, because normalize would fail on it.
      val vel = event.entity.velocity

      if (vel.lengthSquared() > 0.0) {
        event.entity.teleport(event.entity.location.add(vel.normalize()))
      }
    }
  }

}
