/*
 * Toggles a troll that, on a timer run by the base class, sends packets for every nearby living
 * entity except armor stands: an arm swing plus random body and head rotations, so clients see the
 * entity twitch. The "local" parameter is stored as a flag on the target at init. Every run reads
 * that flag to decide whether only the target receives the packets or every player in the target's
 * world within 64 blocks of the entity does. Only packets are sent here, and deinit just returns
 * the message.
 */
package sn.inpr.ragebaitinator.command.impl.toggletroll

import com.github.retrooper.packetevents.wrapper.play.server.WrapperPlayServerEntityAnimation
import com.github.retrooper.packetevents.wrapper.play.server.WrapperPlayServerEntityHeadLook
import com.github.retrooper.packetevents.wrapper.play.server.WrapperPlayServerEntityRotation
import com.github.retrooper.packetevents.wrapper.play.server.WrapperPlayServerEntityStatus

import org.bukkit.Material
import org.bukkit.command.CommandSender
import org.bukkit.entity.ArmorStand
import org.bukkit.entity.IronGolem
import org.bukkit.entity.LivingEntity

import sn.inpr.ragebaitinator.command.def.Args
import sn.inpr.ragebaitinator.command.def.BaseToggleTroll
import sn.inpr.ragebaitinator.command.def.CommandInfo
import sn.inpr.ragebaitinator.type.RbPlayer
import sn.inpr.ragebaitinator.type.rb
import sn.inpr.ragebaitinator.utility.MathUtil

@CommandInfo(
    name        = "exorcist",
    description = "Causes entities around a player to spaz out.",

    category    = CommandInfo.Category.HAZARDS,

    icon        = Material.BELL,

    attributes  = [CommandInfo.Attribute.LOGOUT]
)
class Exorcist: BaseToggleTroll() {
    /**
     * Defaults to true, so without the argument only the target sees the effect.
     */
    private val local = param<Boolean>(
        purpose     = "Local",
        description = "Whether this should only be visible to the player.",
        default     = true
    )

    override val syntax = withTarget(
        local
    )

    override fun init(sender: CommandSender, target: RbPlayer, args: Args): String {
        if(args[local]) addFlag(target, "local")
        setTaskRandomTimer(target, {
            for(entity in target.nearbyEntities(64.0)) {
                // Armor stands count as living entities but are skipped, as is anything that is
                // not living.
                if(entity !is LivingEntity || entity is ArmorStand) continue
                // Iron golems get an entity status packet instead of the main-arm swing animation
                // that every other living entity gets.
                val armSwing = when(entity) {
                    is IronGolem -> WrapperPlayServerEntityStatus(
                        entity.entityId, 4
                    )

                    else -> WrapperPlayServerEntityAnimation(
                        entity.entityId, WrapperPlayServerEntityAnimation.EntityAnimationType.SWING_MAIN_ARM
                    )
                }

                // Yaw and pitch are each drawn anew from 0 to 255 on every run, while the entity's
                // real on-ground state is kept.
                val bodyRotate = WrapperPlayServerEntityRotation(
                    entity.entityId, MathUtil.random(0f, 255f), MathUtil.random(0f, 255f), entity.isOnGround
                )
                val headRotate = WrapperPlayServerEntityHeadLook(entity.entityId, MathUtil.random(0f, 255f))

                // The flag is read for each entity on each run rather than captured once at init.
                if(hasFlag(target, "local")) {
                    target.sendPacket(armSwing, bodyRotate, headRotate)
                    continue
                }

                target.world.players.forEach {
                    // Compares squared distance against 64*64 = 4096, so a player 65 blocks from
                    // the entity receives nothing for it.
                    if(entity.location.distanceSquared(it.location) > 64*64) return@forEach
                    it.rb.sendPacket(armSwing, bodyRotate, headRotate)
                }
            }
        }, 0L, 1L, 3L)

        return placeholdersOr("init", "%prefix% %c2%Entities around %c1%%player% %c2%are now spazzing out", target).toString()
    }

    override fun deinit(sender: CommandSender, target: RbPlayer): String {
        return placeholdersOr("deinit", "%prefix% %c2%Entities around %c1%%player% %c2%are no longer spazzing out", target).toString()
    }
}
