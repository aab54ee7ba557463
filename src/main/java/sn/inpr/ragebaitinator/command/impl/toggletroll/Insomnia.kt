/*
 * Stops targeted players from sleeping. While a player is targeted, their bed-enter events are
 * handled here and an action-bar message is shown instead. init and deinit only return the status
 * messages, which can be configured. Targeting is read through hasPlayer.
 */
package sn.inpr.ragebaitinator.command.impl.toggletroll

import net.md_5.bungee.api.ChatMessageType
import net.md_5.bungee.api.chat.TextComponent
import org.bukkit.Material
import org.bukkit.command.CommandSender
import org.bukkit.event.player.PlayerBedEnterEvent
import sn.inpr.ragebaitinator.command.def.Args
import sn.inpr.ragebaitinator.command.def.BaseToggleTroll
import sn.inpr.ragebaitinator.command.def.CommandInfo
import sn.inpr.ragebaitinator.listeners.PlayerBedEnterSubscriber
import sn.inpr.ragebaitinator.type.RbPlayer
import sn.inpr.ragebaitinator.type.rb

@CommandInfo(
    name = "insomnia",
    description = "Prevents a player from sleeping.",
    category = CommandInfo.Category.SURVIVAL,
    icon = Material.WHITE_BED,
    attributes = [CommandInfo.Attribute.LOGOUT]
)
/**
 * Implementing PlayerBedEnterSubscriber is what routes bed-enter events to onPlayerBedEnter.
 */
class Insomnia : BaseToggleTroll(), PlayerBedEnterSubscriber {

    override fun init(sender: CommandSender, target: RbPlayer, args: Args): String {
        return placeholdersOr("init", "%prefix% %c1%%player% %c2%is now an insomniac", target).toString()
    }

    override fun deinit(sender: CommandSender, target: RbPlayer): String {
        return placeholdersOr("deinit", "%prefix% %c1%%player% %c2%is no longer an insomniac", target).toString()
    }

    /**
     * Whether the player is targeted is passed to cancelIfAndThen together with the message block.
     * The message text can be overridden through the "message" key, with the player as placeholder
     * context.
     */
    override fun onPlayerBedEnter(event: PlayerBedEnterEvent) = event.cancelIfAndThen(hasPlayer(event.player)) {
        event.player.spigot().sendMessage(
            ChatMessageType.ACTION_BAR,
            TextComponent(placeholdersOr("message", "No matter how hard you try, you can't seem to rest", event.player.rb).toString())
        )
    }
}
