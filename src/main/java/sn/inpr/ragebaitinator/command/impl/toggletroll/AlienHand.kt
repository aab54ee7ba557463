/*
 * Makes a target player's hand appear to swing at random intervals by sending swing packets to the
 * rbPlayers of the target's world. init reads the frequency parameter, builds a timing window
 * around it and registers swing as the repeating task through setTaskRandomTimer. swing picks a
 * hand and builds a packet suited to the running server version. deinit only returns the cure
 * message.
 */
package sn.inpr.ragebaitinator.command.impl.toggletroll

import com.github.retrooper.packetevents.PacketEvents
import com.github.retrooper.packetevents.manager.server.ServerVersion
import com.github.retrooper.packetevents.protocol.component.builtin.item.ItemSwingAnimation
import com.github.retrooper.packetevents.protocol.player.InteractionHand
import com.github.retrooper.packetevents.wrapper.PacketWrapper
import com.github.retrooper.packetevents.wrapper.play.server.WrapperPlayServerEntityAnimation
import com.github.retrooper.packetevents.wrapper.play.server.WrapperPlayServerSwingAnimation
import org.bukkit.Material
import org.bukkit.command.CommandSender
import sn.inpr.ragebaitinator.command.def.Args
import sn.inpr.ragebaitinator.command.def.BaseToggleTroll
import sn.inpr.ragebaitinator.command.def.CommandInfo
import sn.inpr.ragebaitinator.command.def.Param
import sn.inpr.ragebaitinator.command.def.Parameter
import sn.inpr.ragebaitinator.type.RbPlayer
import sn.inpr.ragebaitinator.type.rbPlayers
import sn.inpr.ragebaitinator.type.sendPacket
import sn.inpr.ragebaitinator.utility.MathUtil

@CommandInfo(
    name = "alienhand",
    description = "MY HAND IS INFECTED BY SOME ALIEN PARASITE",
    category = CommandInfo.Category.ILLUSIONS,
    icon = Material.ENDERMITE_SPAWN_EGG,
    attributes = [CommandInfo.Attribute.LOGOUT],
)
class AlienHand : BaseToggleTroll() {
    /**
     * Base period in ticks, default 140 and limited to 5..360; init widens it by a factor of 1.25
     * each way so the swings do not fall on a steady beat.
     */
    private val frequency: Param<Int> =
        param<Int>(
            purpose = "Frequency",
            description = "How frequently to swing the player's hand, in ticks.",
            default = 140,
            range = 5..360,
        )

    override val syntax: List<Parameter<out Any>> =
        withTarget(
            frequency,
        )

    fun swing(target: RbPlayer) {
        // The off hand is used only when all three hold: the server is 1.9 or newer, the target
        // holds something other than AIR there, and a random coin flip succeeds. Otherwise the
        // main arm swings.
        val offHand: Boolean =
            PacketEvents
                .getAPI()
                .getServerManager()
                .version
                .isNewerThanOrEquals(ServerVersion.V_1_9) &&
                target.itemInOffHand.type != Material.AIR &&
                MathUtil.randomBool()

        // Older servers use the entity animation packet, newer ones the dedicated swing packet
        val packet: PacketWrapper<*> =
            if (PacketEvents.getAPI().getServerManager().version.isOlderThan(ServerVersion.V_26_3)) {
                // The legacy entity animation packet uses an animation type, so the hand choice is
                // mapped onto the matching swing type here.
                val animation: WrapperPlayServerEntityAnimation.EntityAnimationType =
                    if (offHand) {
                        WrapperPlayServerEntityAnimation.EntityAnimationType.SWING_OFF_HAND
                    } else {
                        WrapperPlayServerEntityAnimation.EntityAnimationType.SWING_MAIN_ARM
                    }

                WrapperPlayServerEntityAnimation(
                    target.entityId,
                    animation,
                )
            } else {
                // The newer swing packet takes the hand itself plus an item swing animation,
                // instead of an entity animation type.
                val hand: InteractionHand = if (offHand) InteractionHand.OFF_HAND else InteractionHand.MAIN_HAND
                WrapperPlayServerSwingAnimation(
                    target.entityId,
                    hand,
                    ItemSwingAnimation(ItemSwingAnimation.Type.WHACK, 6),
                )
            }

        // The packet goes to the players gathered from the target's world, so other players in
        // that world see the swing as well.
        target.world.rbPlayers.sendPacket(packet)
    }

    override fun init(
        sender: CommandSender,
        target: RbPlayer,
        args: Args,
    ): String {
        // With the default of 140, the window is 140 / 1.25 = 112 to 140 * 1.25 = 175. At the
        // minimum of 5, it is 4 to 6, because toLong truncates 6.25.
        val minPeriod: Long = (args[frequency].toFloat() / 1.25).toLong()
        val maxPeriod: Long = (args[frequency].toFloat() * 1.25).toLong()
        // The first delay is drawn from the same window, so the first swing does not fire as soon
        // as the troll starts.
        setTaskRandomTimer(target, { -> swing(target) }, MathUtil.random(minPeriod, maxPeriod), minPeriod, maxPeriod)
        return placeholdersOr("init", "%prefix% %c1%%player% %c2%now has Alien Hand Syndrome", target).toString()
    }

    override fun deinit(
        sender: CommandSender,
        target: RbPlayer,
    ) = placeholdersOr("deinit", "%prefix% %c1%%player% %c2%has been cured of Alien Hand Syndrome", target).toString()
}
