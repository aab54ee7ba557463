/*
 * Pushes a target upward at a configurable speed and keeps them from being kicked for flying. init
 * starts two repeating tasks. The first overwrites the vertical velocity every tick. The second
 * briefly grants flight and sets a flag. onPacketSend then drops the matching abilities packet, so
 * the client never sees that grant. The flag named cancelNextAllowFlight is the only state the
 * task and the packet hook share.
 */
package sn.inpr.ragebaitinator.command.impl.toggletroll

import com.github.retrooper.packetevents.event.PacketSendEvent
import com.github.retrooper.packetevents.protocol.packettype.PacketType
import com.github.retrooper.packetevents.wrapper.play.server.WrapperPlayServerPlayerAbilities
import org.bukkit.Material
import org.bukkit.command.CommandSender
import org.bukkit.util.Vector
import sn.inpr.ragebaitinator.Main
import sn.inpr.ragebaitinator.command.def.Args
import sn.inpr.ragebaitinator.command.def.BaseToggleTroll
import sn.inpr.ragebaitinator.command.def.CommandInfo
import sn.inpr.ragebaitinator.command.def.CommandInfo.Attribute
import sn.inpr.ragebaitinator.command.def.CommandInfo.Category
import sn.inpr.ragebaitinator.command.def.Param
import sn.inpr.ragebaitinator.command.def.Parameter
import sn.inpr.ragebaitinator.listeners.PacketEventSendSubscriber
import sn.inpr.ragebaitinator.type.RbPlayer

@CommandInfo(
  name = "levitate",
  description = "Ascends a player to the heavens.",
  category = Category.MOVEMENT,
  icon = Material.FEATHER,
  attributes = [ Attribute.LOGOUT ]
)
class Levitate : BaseToggleTroll(), PacketEventSendSubscriber {

  /**
   * Vertical speed in blocks per tick, with a default of 0.15 and limits of 0.01 to 5.0.
   */
  private val velocity = Param<Double>(
    Double::class,
    "Velocity",
    "How fast the player should ascend.",
    true,
    emptyList(),
    false,
    emptyList(),
    0.15,
    0.01..5.0,
    null
  )

  override val syntax: List<Parameter<*>> = withTarget(velocity)

  override fun init(sender: CommandSender, target: RbPlayer, args: Args): String {
    setTaskTimer(target,
      {
        // Runs every tick from tick 0. It keeps the horizontal velocity, so the player can still
        // move sideways while rising at args[velocity].
        target.velocity = Vector(
          target.velocity.x,
          args[velocity],
          target.velocity.z
        )
      },
      0L,
      1L
    )
    // Periodically toggles flight permission so the server does not kick the player for flying
    setTaskTimer(target,
      "ihatevanilla",
      {
        // Flight is granted only to players who lack it. Players who may already fly are left
        // alone, and revoking one tick later puts back their previous false value.
        if (!target.allowFlight) {
          // The flag is set before allowFlight changes, because that change can send the abilities
          // packet that onPacketSend is waiting for.
          addFlag(target, "cancelNextAllowFlight")
          target.allowFlight = true
          Main.runTaskLater(
            {
              target.allowFlight = false
            },
            1L
          )
        }
      },
      10L,
      10L
    )
    return placeholdersOr(
      "init",
      "%prefix% %c1%%player% %c2%is now ascending to the heavens",
      target
    ).toString()
  }

  override fun deinit(sender: CommandSender, target: RbPlayer): String {
    return placeholdersOr(
      "deinit",
      "%prefix% %c1%%player% %c2%is now falling back towards the earth",
      target
    ).toString()
  }

  override fun onPacketSend(event: PacketSendEvent) {
    // Packets to users with no known UUID are skipped.
    val uuid = event.user.uuid ?: return

    if (event.packetType == PacketType.Play.Server.PLAYER_ABILITIES && hasPlayer(uuid)) {
      val wrapper = WrapperPlayServerPlayerAbilities(event)
      // Only a packet that allows flight is dropped, and only once per flag. This lets the revoke
      // packet one tick later still reach the client.
      if (wrapper.isFlightAllowed && hasFlag(uuid, "cancelNextAllowFlight")) {
        event.isCancelled = true
        removeFlag(uuid, "cancelNextAllowFlight")
      }
    }
  }

}
