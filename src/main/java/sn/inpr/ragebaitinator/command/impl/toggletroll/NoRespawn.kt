package sn.inpr.ragebaitinator.command.impl.toggletroll

import com.github.retrooper.packetevents.event.PacketReceiveEvent
import com.github.retrooper.packetevents.protocol.packettype.PacketType
import com.github.retrooper.packetevents.wrapper.play.client.WrapperPlayClientClientStatus
import org.bukkit.Material
import org.bukkit.command.CommandSender
import sn.inpr.ragebaitinator.command.def.Args
import sn.inpr.ragebaitinator.command.def.BaseToggleTroll
import sn.inpr.ragebaitinator.command.def.CommandInfo
import sn.inpr.ragebaitinator.listeners.PacketEventReceiveSubscriber
import sn.inpr.ragebaitinator.type.RbPlayer

@CommandInfo(
    name = "norespawn",
    description = "Prevents a player from respawning.",
    category = CommandInfo.Category.SURVIVAL,
    icon = Material.RESPAWN_ANCHOR,
    attributes = [CommandInfo.Attribute.LOGOUT]
)
class NoRespawn : BaseToggleTroll(), PacketEventReceiveSubscriber
{
    override fun init(sender: CommandSender, target: RbPlayer, args: Args): String
    {
        return placeholdersOr("init",
            "%prefix% %c1%%player% %c2%will now STAY DEAD", target
        ).toString()
    }

    override fun deinit(sender: CommandSender, target: RbPlayer): String
    {
        return placeholdersOr("deinit",
            "%prefix% %c1%%player% %c2%can now respawn", target
        ).toString()
    }

    override fun onPacketReceive(event: PacketReceiveEvent)
    {
        // Compared first because it is the cheapest test and nearly every packet fails it.
        if (event.packetType == PacketType.Play.Client.CLIENT_STATUS)
            // The user's uuid can be null here; in that case the packet passes through untouched.
            event.user.uuid?.let { if (hasPlayer(it))
            {
                // The packet is parsed only after the user is known to be tracked.
                val wrapper = WrapperPlayClientClientStatus(event)
                // Other client status actions pass through, so only the respawn request is
                // blocked.
                if (wrapper.action == WrapperPlayClientClientStatus.Action.PERFORM_RESPAWN)
                    event.isCancelled = true
            } }
    }
}
