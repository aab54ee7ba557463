/*
 * Makes solid blocks near a target player show break cracks that slowly deepen, and clears them
 * again when the player is removed. init stores a list of CrumbleState under the field "blocks"
 * and starts a repeating task. Each run of that task scans a sphere around the player, adds new
 * states and advances existing ones. onRemovePlayer takes the same list and reverts every entry.
 * The "local" flag set in init decides whether packets go only to the target or to every online
 * player.
 */
package sn.inpr.ragebaitinator.command.impl.toggletroll

import com.github.retrooper.packetevents.util.Vector3i
import com.github.retrooper.packetevents.wrapper.play.server.WrapperPlayServerBlockBreakAnimation
import org.bukkit.Material
import org.bukkit.command.CommandSender
import org.bukkit.util.Vector
import sn.inpr.ragebaitinator.command.def.Args
import sn.inpr.ragebaitinator.command.def.BaseToggleTroll
import sn.inpr.ragebaitinator.command.def.CommandInfo
import sn.inpr.ragebaitinator.command.def.Param
import sn.inpr.ragebaitinator.command.def.RemoveReason
import sn.inpr.ragebaitinator.type.RbPlayer
import sn.inpr.ragebaitinator.type.sendPacket
import sn.inpr.ragebaitinator.utility.LocationUtil
import sn.inpr.ragebaitinator.utility.MathUtil

@CommandInfo(
    "crumble",
    "Naturally \"breaks\" blocks around a player.",
    CommandInfo.Category.WORLD,
    Material.CRACKED_STONE_BRICKS,
    attributes = [CommandInfo.Attribute.LOGOUT]
)
class Crumble : BaseToggleTroll()
{
    /**
     * Defaults to true; when false, every online player sees the cracks.
     */
    private val local = Param(
        Boolean::class,
        "Local",
        "Whether this should only be visible to the player.",
        true,
        default = true
    )

    override val syntax = withTarget(this.local)

    override fun init(sender: CommandSender, target: RbPlayer, args: Args): String
    {
        if (args.get(this.local))
        {
            addFlag(target, "local")
        }

        // The timer task and onRemovePlayer share this list, and its insertion order makes the
        // first entry the oldest.
        setField(target, "blocks", mutableListOf<CrumbleState>())

        // With a delay of 0 and a period of 1, the scan runs at once and then on every period.
        setTaskTimer(
            target,
            {
                val location = LocationUtil.blockify(target.location, false).toVector()

                // Only solid blocks inside the 4.5-radius sphere around the block-aligned position
                // are tracked. States for blocks the player has walked away from stay in the list
                // until the cap or removal drops them.
                LocationUtil
                    .sphere(location, 4.5)
                    .forEach { vec ->
                        if (!vec.toLocation(target.world).block.type.isSolid)
                        {
                            return@forEach
                        }

                        // If the list is gone, for example after onRemovePlayer took it, the whole
                        // run ends rather than recreating state.
                        @Suppress("UNCHECKED_CAST")
                        val blocks = rawField(
                            target,
                            "blocks",
                        ) as MutableList<CrumbleState>? ?: return@setTaskTimer

                        val state = blocks.find { it.vector == vec }
                        if (state != null)
                        {
                            // The stage advances by one only when randomBool(0.1) is true, and
                            // never past 9: a state at 9 computes 10 and is coerced back to 9.
                            state.stage = (state.stage + (if (MathUtil.randomBool(0.1)) 1 else 0)).toByte().coerceAtMost(9)
                            state.send(target, args.get(this.local))
                        }
                        else
                        {
                            // A new block gets a random animation id and stage 1, but it is not
                            // sent until a later run finds it.
                            val (id, stage) = MathUtil.random(0, Int.MAX_VALUE) to 1.toByte()
                            blocks.add(CrumbleState(id, stage, vec))
                            // Adding the 256th entry evicts and clears the oldest one, so at most
                            // 255 remain.
                            if (blocks.size >= 256)
                            {
                                val removed = blocks.removeFirst()
                                removed.revert(target, args.get(this.local))
                            }
                        }
                    }
            },
            0,
            1
        )

        return placeholdersOr(
            "init",
            "%prefix% %c2%The world is now \"crumbling\" around %c1%%player%",
            target
        ).toString()
    }

    override fun deinit(sender: CommandSender, target: RbPlayer): String
    {
        return placeholdersOr(
            "deinit",
            "%prefix% %c2%The world is no longer crumbling around %c1%%player%",
            target
        ).toString()
    }

    override fun onRemovePlayer(player: RbPlayer, reason: RemoveReason)
    {
        @Suppress("UNCHECKED_CAST")
        val blocks = rawTakeField(player, "blocks") as MutableList<CrumbleState>? ?: return

        while (blocks.isNotEmpty())
        {
            // Uses the stored "local" flag rather than the args, and clears each crack in the
            // order it was added.
            blocks.removeFirst().revert(player, hasFlag(player, "local"))
        }
    }

    data class CrumbleState(
        val entityId: Int,
        var stage: Byte,
        val vector: Vector
    )
    {
        /**
         * destroyStage defaults to the current stage, so send shows progress while revert passes
         * its own value.
         */
        private fun sendBreakAnimation(
            player: RbPlayer,
            local: Boolean,
            destroyStage: Byte = this.stage
        )
        {
            // toInt truncates toward zero, so a coordinate of -2.7 becomes -2.
            val vec = Vector3i(this.vector.x.toInt(), this.vector.y.toInt(), this.vector.z.toInt())
            val packet = WrapperPlayServerBlockBreakAnimation(this.entityId, vec, destroyStage)
            // When local is true, only the given player receives the packet; otherwise it goes to
            // everyone returned by RbPlayer.getOnline().
            if (local)
            {
                player.sendPacket(packet)
            }
            else
            {
                RbPlayer.getOnline().sendPacket(packet)
            }
        }

        // A stage of -1 clears the break animation
        fun revert(player: RbPlayer, local: Boolean)
        {
            this.sendBreakAnimation(player, local, (-1).toByte())
        }

        fun send(player: RbPlayer, local: Boolean)
        {
            this.sendBreakAnimation(player, local)
        }
    }
}
