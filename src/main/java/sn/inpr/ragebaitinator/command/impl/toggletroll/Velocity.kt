/*
 * Scales the knockback a targeted player gets after being hurt by rewriting outgoing packets. A
 * damage event or hurt animation about the player's own entity sets a per-UUID "damaged" flag and
 * schedules a task that clears it again. The next velocity packet for that entity uses up the
 * flag: the vector is multiplied by the multiplier stored at init, the packet is marked for
 * re-encoding and the pending task is dropped.
 */
package sn.inpr.ragebaitinator.command.impl.toggletroll

import com.github.retrooper.packetevents.event.PacketSendEvent
import com.github.retrooper.packetevents.protocol.packettype.PacketType
import com.github.retrooper.packetevents.wrapper.play.server.WrapperPlayServerDamageEvent
import com.github.retrooper.packetevents.wrapper.play.server.WrapperPlayServerEntityAnimation
import com.github.retrooper.packetevents.wrapper.play.server.WrapperPlayServerEntityVelocity
import org.bukkit.Material
import org.bukkit.command.CommandSender
import sn.inpr.ragebaitinator.command.def.Args
import sn.inpr.ragebaitinator.command.def.BaseToggleTroll
import sn.inpr.ragebaitinator.command.def.CommandInfo
import sn.inpr.ragebaitinator.command.def.Param
import sn.inpr.ragebaitinator.listeners.PacketEventSendSubscriber
import sn.inpr.ragebaitinator.type.RbPlayer
import java.util.UUID

@CommandInfo(
    name = "velocity",
    description = "Magnifies a player's velocity when they take damage.",
    category = CommandInfo.Category.COMBAT,
    icon = Material.SPECTRAL_ARROW,
    attributes = [CommandInfo.Attribute.LOGOUT]
)
class Velocity : BaseToggleTroll(), PacketEventSendSubscriber {
    /**
     * Bounded to 0.0..5.0: 0 removes the knockback entirely, 1 leaves it unchanged.
     */
    private val multiplier = Param(Double::class, "Multiplier", "The multiplier to apply to the player's velocity", default = 2.0, range = 0.0..5.0)

    override val syntax = withTarget(multiplier)

    override fun init(sender: CommandSender, target: RbPlayer, args: Args): String {
        val multiplier = args[this.multiplier]
        setField(target, "multiplier", multiplier)

        return placeholdersOr("init", "%prefix% %c1%%player% %c2%now has built-in %c1%%multiplier%x %c2%velocity hacks", target)
            .put("multiplier", multiplier)
            .toString()
    }

    override fun deinit(sender: CommandSender, target: RbPlayer): String = placeholdersOr("deinit", "%prefix% %c1%%player%%c2%'s velocity is no longer being magnified", target).toString()

    /**
     * Called from both damage-related packet branches, so either packet alone arms the next
     * velocity packet.
     */
    fun markDamaged(uuid: UUID) {
        addFlag(uuid, "damaged")
        // forget the damage again if no velocity packet follows in time
        setTask(uuid, { removeFlag(uuid, "damaged") }, 20)
    }

    override fun onPacketSend(event: PacketSendEvent) {
        val uuid = event.user.uuid ?: return
        if (!hasPlayer(uuid)) return

        when (event.packetType) {
            // Only packets about the player's own entity count; those about others it watches pass.
            PacketType.Play.Server.DAMAGE_EVENT -> {
                if (WrapperPlayServerDamageEvent(event).entityId == event.user.entityId) markDamaged(uuid)
            }

            PacketType.Play.Server.ENTITY_ANIMATION -> {
                val wrapper = WrapperPlayServerEntityAnimation(event)
                if (wrapper.type == WrapperPlayServerEntityAnimation.EntityAnimationType.HURT && wrapper.entityId == event.user.entityId) {
                    markDamaged(uuid)
                }
            }

            PacketType.Play.Server.ENTITY_VELOCITY -> {
                val wrapper = WrapperPlayServerEntityVelocity(event)
                // The entity check comes first, so velocity packets about other entities never use
                // up the flag. removeFlag doubles as the test, so only the first own velocity
                // packet after a hit is scaled.
                if (wrapper.entityId == event.user.entityId && removeFlag(uuid, "damaged")) {
                    val multiplier = getField<Double>(uuid, "multiplier") ?: 2.0
                    // E.g. a knockback of (0.4, 0.36, 0.0) with multiplier 2.0 is sent as (0.8,
                    // 0.72, 0.0); the 2.0 fallback matches the parameter default when no field is
                    // stored.
                    wrapper.velocity = wrapper.velocity.multiply(multiplier)
                    // Without re-encoding, the changed wrapper values would not be written into
                    // the outgoing packet.
                    event.markForReEncode(true)
                    removeTask(uuid)
                }
            }
        }
    }
}
