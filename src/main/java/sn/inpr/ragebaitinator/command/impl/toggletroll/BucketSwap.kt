/*
 * Swaps water and lava when a toggled player empties a bucket. The normal emptying is cancelled,
 * and the opposite liquid is written directly into the block where the bucket would have poured.
 */
package sn.inpr.ragebaitinator.command.impl.toggletroll

import sn.inpr.ragebaitinator.type.RbPlayer

import org.bukkit.Material
import org.bukkit.command.CommandSender
import org.bukkit.event.player.PlayerBucketEmptyEvent
import sn.inpr.ragebaitinator.command.def.Args
import sn.inpr.ragebaitinator.command.def.BaseToggleTroll
import sn.inpr.ragebaitinator.command.def.CommandInfo
import sn.inpr.ragebaitinator.listeners.PlayerBucketEmptySubscriber

@CommandInfo(
  name = "bucketswap",
  description = "Why is my water... lava?",
  icon = Material.LAVA_BUCKET,
  category = CommandInfo.Category.WORLD,
  attributes = [CommandInfo.Attribute.LOGOUT]
)
class BucketSwap : BaseToggleTroll(), PlayerBucketEmptySubscriber {
  override fun init(sender: CommandSender, target: RbPlayer, args: Args): String {
    return placeholdersOr("init", "%prefix% %c1%%player%%c2%'s buckets are now having an identity crisis", target)
      .toString()
  }

  override fun deinit(sender: CommandSender, target: RbPlayer): String {
    return placeholdersOr("deinit", "%prefix% %c1%%player%%c2%'s buckets are now back to normal", target).toString()
  }

  override fun onPlayerBucketEmpty(event: PlayerBucketEmptyEvent) {
    val player = event.player
    // Cancelling only for toggled players leaves everyone else's buckets untouched; for toggled
    // players the vanilla placement is stopped before the swap.
    event.cancelIfAndThen(hasPlayer(player)) {
      // The liquid goes into the neighbour on the clicked face, so clicking the top of a block
      // targets the block above it.
      val liquid = event.blockClicked.getRelative(event.blockFace)
      // Buckets other than water and lava match neither branch, so the event is cancelled and
      // nothing is placed.
      when {
        event.bucket == Material.WATER_BUCKET -> liquid.type = Material.LAVA
        event.bucket == Material.LAVA_BUCKET -> liquid.type = Material.WATER
      }
    }
  }
}
