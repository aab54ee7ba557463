/*
 * Saves a player's walk and fly speeds when the troll starts, then a randomly timed task rerolls
 * both speeds within fixed bounds. onRemovePlayer takes the saved pair back and restores it.
 * Because init stores the originals before the first reroll, the restore returns the player to
 * their true pre-troll speeds.
 */
package sn.inpr.ragebaitinator.command.impl.toggletroll

import org.bukkit.Material
import org.bukkit.command.CommandSender
import sn.inpr.ragebaitinator.command.def.Args
import sn.inpr.ragebaitinator.command.def.BaseToggleTroll
import sn.inpr.ragebaitinator.command.def.CommandInfo
import sn.inpr.ragebaitinator.command.def.CommandInfo.Attribute
import sn.inpr.ragebaitinator.command.def.CommandInfo.Category
import sn.inpr.ragebaitinator.command.def.RemoveReason
import sn.inpr.ragebaitinator.type.RbPlayer
import sn.inpr.ragebaitinator.utility.MathUtil

@CommandInfo(
  name = "randomspeed",
  description = "Gotta go fast. Or slow. I don't know.",
  category = Category.MOVEMENT,
  icon = Material.SUGAR,
  attributes = [Attribute.LOGOUT]
)
class RandomSpeed : BaseToggleTroll() {
  override fun init(sender: CommandSender, target: RbPlayer, args: Args): String {
    setField(
      target, "originalSpeeds",
      target.walkSpeed to target.flySpeed
    )

    // Starts immediately with a varying interval, so speed changes come at unpredictable moments.
    setTaskRandomTimer(target, { target.randomize() }, 0, 40, 160)

    return placeholdersOr(
      "init",
      "%prefix% %c1%%player%%c2%'s speed will now change at random",
      target
    ).toString()
  }

  override fun deinit(sender: CommandSender, target: RbPlayer): String =
    placeholdersOr(
      "deinit",
      "%prefix% %c1%%player%%c2%'s speed is back to normal",
      target
    ).toString()

  override fun onRemovePlayer(player: RbPlayer, reason: RemoveReason) {
    // takeField yields null when nothing was stored, and then no speed is changed.
    takeField<Pair<*, *>>(player, "originalSpeeds")?.let { (walk, fly) ->
      walk as Float
      fly as Float

      player.walkSpeed = walk
      player.flySpeed = fly
    }
  }

  private fun RbPlayer.randomize() {
    walkSpeed = MathUtil.random(MIN_WALK, MAX_WALK)
    flySpeed = MathUtil.random(MIN_FLY, MAX_FLY)
  }

  private companion object {
    /**
     * Around the default walk speed of 0.2, this gives a range of a quarter to nearly double that
     * speed; the fly bounds do the same around 0.1.
     */
    const val MIN_WALK = 0.05f
    const val MAX_WALK = 0.35f

    const val MIN_FLY = 0.02f
    const val MAX_FLY = 0.2f
  }
}
