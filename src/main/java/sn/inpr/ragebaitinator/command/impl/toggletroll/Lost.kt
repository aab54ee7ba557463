/*
 * Makes a target's compass point at random spots by sending fake spawn-position packets every
 * tick. Each spot lies within about 10 blocks of the player on x and z. When the player is
 * removed, onRemovePlayer resends the real compass target, so the needle settles back.
 */
package sn.inpr.ragebaitinator.command.impl.toggletroll

import com.github.retrooper.packetevents.util.Vector3i
import com.github.retrooper.packetevents.wrapper.play.server.WrapperPlayServerSpawnPosition
import org.bukkit.Material
import org.bukkit.command.CommandSender
import sn.inpr.ragebaitinator.Main
import sn.inpr.ragebaitinator.command.def.Args
import sn.inpr.ragebaitinator.command.def.BaseToggleTroll
import sn.inpr.ragebaitinator.command.def.CommandInfo
import sn.inpr.ragebaitinator.command.def.CommandInfo.Attribute
import sn.inpr.ragebaitinator.command.def.CommandInfo.Category
import sn.inpr.ragebaitinator.command.def.RemoveReason
import sn.inpr.ragebaitinator.type.RbPlayer
import sn.inpr.ragebaitinator.utility.MathUtil

@CommandInfo(
  name = "lost",
  description = "Makes a player's compass spaz out.",
  category = Category.ILLUSIONS,
  icon = Material.COMPASS,
  attributes = [ Attribute.LOGOUT ]
)
class Lost : BaseToggleTroll() {

  override fun init(sender: CommandSender, target: RbPlayer, args: Args): String {
    setTaskTimer(target,
      {
        // New offsets are drawn every tick. For example, a player at x = 100 gets an x of roughly
        // 90 to 110. The y value sent is always 0.
        val x = target.location.x + MathUtil.random(-10.0, 10.0)
        val z = target.location.z + MathUtil.random(-10.0, 10.0)

        // The packet goes only to the target's client. The compass target held by the server stays
        // unchanged, and onRemovePlayer reads it back from there.
        target.sendPacket(
          WrapperPlayServerSpawnPosition(
            Vector3i(x.toInt(), 0, z.toInt())
          )
        )
      },
      0L,
      1L
    )
    return placeholdersOr(
      "init",
      "%prefix% %c2%An unknown force is now interfering with %c1%%player%%c2%'s compass",
      target
    ).toString()

  }

  override fun deinit(sender: CommandSender, target: RbPlayer): String {
    return placeholdersOr(
      "deinit",
      "%prefix% %c1%%player%%c2%'s compass is now back to normal",
      target
    ).toString()
  }

  /**
   * Runs for every removal; the reason is not used.
   */
  override fun onRemovePlayer(player: RbPlayer, reason: RemoveReason) {
    // Restore the real compass target once the spoofing task has stopped
    Main.runTaskLater(
      {
        // The target is read when the task runs, and each coordinate is cut down to an int for the
        // block-position packet.
        val target = player.compassTarget.toVector()

        player.sendPacket(
          WrapperPlayServerSpawnPosition(
            Vector3i(
              target.x.toInt(),
              target.y.toInt(),
              target.z.toInt()
            )
          )
        )
      },
      1L
    )
  }

}
