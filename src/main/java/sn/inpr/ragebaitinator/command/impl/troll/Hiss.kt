/*
 * Plays a primed-creeper sound to the target alone, placed two blocks behind where they face,
 * without spawning any creeper.
 */
package sn.inpr.ragebaitinator.command.impl.troll

import com.github.retrooper.packetevents.protocol.sound.SoundCategory
import com.github.retrooper.packetevents.protocol.sound.Sounds
import com.github.retrooper.packetevents.util.Vector3d
import com.github.retrooper.packetevents.wrapper.play.server.WrapperPlayServerSoundEffect

import org.bukkit.Material
import org.bukkit.command.CommandSender

import sn.inpr.ragebaitinator.command.def.Args
import sn.inpr.ragebaitinator.command.def.BaseTroll
import sn.inpr.ragebaitinator.command.def.CommandInfo
import sn.inpr.ragebaitinator.type.RbPlayer
import sn.inpr.ragebaitinator.utility.LocationUtil

@CommandInfo(
    name = "hiss",
    description = "Plays a creeper hiss sound from directly behind the player.",
    category = CommandInfo.Category.ILLUSIONS,
    icon = Material.CREEPER_SPAWN_EGG
)
class Hiss : BaseTroll() {
    /**
     * The position is taken from the target's location when init runs, so the sound stays in place
     * if they turn afterwards.
     */
    override fun init(sender: CommandSender, target: RbPlayer, args: Args) =
        // Two blocks behind the player's facing direction
        target.location.toVector().add(LocationUtil.vectorRelativeYaw(target, 180, 2.0)).run {
            // x, y and z come from the shifted vector, and volume 1 and pitch 0.5 follow the
            // position; the packet goes only to the target, so nearby players hear nothing.
            target.sendPacket(
                WrapperPlayServerSoundEffect(
                    Sounds.ENTITY_CREEPER_PRIMED,
                    SoundCategory.HOSTILE,
                    Vector3d(x, y, z),
                    1f,
                    0.5f
                )
            )
            placeholdersOr("init", "%prefix% %c2%Gave %c1%%player% %c2%the scare of their life", target).toString()
        }
}
