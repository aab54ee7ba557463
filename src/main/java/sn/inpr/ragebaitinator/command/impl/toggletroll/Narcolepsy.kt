/*
 * Makes a player appear to fall asleep at random moments for everyone watching, and holds them in
 * place while asleep. Scheduled tasks alternate: after a random awake delay fallAsleep checks the
 * footing, sets the "asleep" flag and broadcasts a sleeping pose. After a random asleep delay,
 * wake clears the flag and restores the pose, and the next sleep is scheduled. While flagged,
 * interactions and most movement are cancelled. Damage that goes through wakes the player and
 * starts a new awake delay.
 */
package sn.inpr.ragebaitinator.command.impl.toggletroll

import com.github.retrooper.packetevents.protocol.entity.data.EntityData
import com.github.retrooper.packetevents.protocol.entity.data.EntityDataTypes
import com.github.retrooper.packetevents.protocol.entity.pose.EntityPose
import com.github.retrooper.packetevents.util.Vector3i
import com.github.retrooper.packetevents.wrapper.play.server.WrapperPlayServerEntityAnimation
import com.github.retrooper.packetevents.wrapper.play.server.WrapperPlayServerEntityMetadata
import java.util.Optional
import org.bukkit.Material
import org.bukkit.command.CommandSender
import org.bukkit.event.entity.EntityDamageEvent
import org.bukkit.event.player.PlayerInteractEvent
import org.bukkit.event.player.PlayerMoveEvent
import org.bukkit.event.player.PlayerTeleportEvent
import sn.inpr.ragebaitinator.command.def.Args
import sn.inpr.ragebaitinator.command.def.BaseToggleTroll
import sn.inpr.ragebaitinator.command.def.CommandInfo
import sn.inpr.ragebaitinator.command.def.RemoveReason
import sn.inpr.ragebaitinator.listeners.EntityDamageSubscriber
import sn.inpr.ragebaitinator.listeners.PlayerInteractSubscriber
import sn.inpr.ragebaitinator.listeners.PlayerMoveSubscriber
import sn.inpr.ragebaitinator.type.RbPlayer
import sn.inpr.ragebaitinator.type.asRb
import sn.inpr.ragebaitinator.type.sendPacket
import sn.inpr.ragebaitinator.utility.MathUtil

@CommandInfo(
    name = "narcolepsy",
    description = "Zzz...",
    category = CommandInfo.Category.ILLUSIONS,
    icon = Material.BLACK_BED,
    attributes = [ CommandInfo.Attribute.LOGOUT, CommandInfo.Attribute.DEATH ]
)
class Narcolepsy : BaseToggleTroll(), PlayerMoveSubscriber, PlayerInteractSubscriber, EntityDamageSubscriber {
    override fun init(sender: CommandSender, target: RbPlayer, args: Args): String {
        scheduleSleep(target)
        return placeholdersOr("init", "%prefix% %c1%%player% %c2%will now randomly fall asleep", target)
            .toString()
    }

    override fun deinit(sender: CommandSender, target: RbPlayer): String {
        return placeholdersOr("deinit", "%prefix% %c1%%player% %c2%is now wide awake", target)
            .toString()
    }

    override fun onRemovePlayer(player: RbPlayer, reason: RemoveReason) {
        wake(player)
    }

    private companion object {
        // Entity metadata indexes of the pose and the sleeping position
        const val POSE_INDEX = 6
        const val SLEEPING_POS_INDEX = 14

        /**
         * Random delay ranges passed to setTask: awake between 200 and 900, asleep between 60 and
         * 140.
         */
        const val MIN_AWAKE = 200L
        const val MAX_AWAKE = 900L
        const val MIN_ASLEEP = 60L
        const val MAX_ASLEEP = 140L
    }

    private fun scheduleSleep(player: RbPlayer, delay: Long = MathUtil.random(MIN_AWAKE, MAX_AWAKE)) {
        // The cycle continues only because fallAsleep and its wake task each schedule the next
        // step.
        setTask(player, { fallAsleep(player) }, delay)
    }

    private fun fallAsleep(player: RbPlayer) {
        // The block 0.1 below the feet must be solid, so the player is standing on ground; in a
        // vehicle, gliding, swimming or dead, it retries after 20.
        if (player.isDead || !player.location.subtract(0.0, .1, 0.0).block.type.isSolid ||
            player.isInsideVehicle || player.isGliding || player.isSwimming) {
            scheduleSleep(player, 20)
            return
        }

        // The flag is set before the packets go out, so the move and interact handlers block the
        // player from this point.
        addFlag(player, "asleep")
        broadcast(player, sleeping = true)
        setTask(player, {
            // After waking, scheduleSleep picks a new random awake delay for the next round.
            wake(player)
            scheduleSleep(player)
        }, MathUtil.random(MIN_ASLEEP, MAX_ASLEEP))
    }

    private fun wake(player: RbPlayer): Boolean {
        // Returns false when not asleep, so no packets are sent and onEntityDamage does not
        // reschedule.
        if (!removeFlag(player, "asleep"))
            return false

        broadcast(player, sleeping = false)
        return true
    }

    /**
     * Chooses the pose restored on waking; gliding takes precedence over swimming, and swimming
     * over sneaking.
     */
    private fun currentPose(player: RbPlayer): EntityPose = when {
        player.isGliding -> EntityPose.FALL_FLYING
        player.isSwimming -> EntityPose.SWIMMING
        player.isSneaking -> EntityPose.CROUCHING
        else -> EntityPose.STANDING
    }

    private fun broadcast(player: RbPlayer, sleeping: Boolean) {
        val location = player.location
        // The sleeping position is the player's own block, so no real bed is needed; an empty
        // value clears it on wake.
        val bed = if (sleeping) Optional.of(Vector3i(location.blockX, location.blockY, location.blockZ)) else Optional.empty()
        val meta = WrapperPlayServerEntityMetadata(player.entityId, listOf(
            EntityData(POSE_INDEX, EntityDataTypes.ENTITY_POSE, if (sleeping) EntityPose.SLEEPING else currentPose(player)),
            EntityData(SLEEPING_POS_INDEX, EntityDataTypes.OPTIONAL_BLOCK_POSITION, bed),
        ))

        val anim = WrapperPlayServerEntityAnimation(
            player.entityId,
            WrapperPlayServerEntityAnimation.EntityAnimationType.WAKE_UP,
        )

        // Packets go only to the player's viewers; the player's real state on the server is never
        // changed.
        val viewers = player.viewers()
        viewers.sendPacket(meta)
        // The wake-up animation is sent only when waking, after the restored pose.
        if (!sleeping) viewers.sendPacket(anim)
    }

    override fun onPlayerMove(event: PlayerMoveEvent) {
        // Teleports are let through, so the sleeping player can still be moved that way.
        if (event is PlayerTeleportEvent) return
        val player = event.player
        if (!hasFlag(player, "asleep")) return

        val from = event.from
        val to = event.to ?: return
        // Falling straight down and turning the head are allowed; any horizontal step or rise,
        // such as a jump, is cancelled.
        event.cancelIf(from.x != to.x || from.z != to.z || to.y > from.y)
    }

    override fun onPlayerInteract(event: PlayerInteractEvent) {
        val player = event.player
        event.cancelIf(hasFlag(player, "asleep"))
    }

    override fun onEntityDamage(event: EntityDamageEvent) {
        // Damage to entities that are not players is ignored.
        val player = event.entity.asRb ?: return

        // Cancelled damage does not wake the player; a real hit wakes them and restarts the awake
        // delay.
        if (!event.isCancelled && wake(player))
            scheduleSleep(player)
    }
}
