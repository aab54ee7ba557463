/*
 * Turns chat into a game of tag: when a tracked player's message mentions another online player,
 * that player is killed and the tag moves to them. The handler runs as an
 * AsyncPlayerChatSubscriber, while the kill itself is handed to Main.runTask.
 */
package sn.inpr.ragebaitinator.command.impl.toggletroll

import org.bukkit.Material
import org.bukkit.command.CommandSender
import org.bukkit.event.player.AsyncPlayerChatEvent
import sn.inpr.ragebaitinator.Main
import sn.inpr.ragebaitinator.command.def.Args
import sn.inpr.ragebaitinator.command.def.BaseToggleTroll
import sn.inpr.ragebaitinator.command.def.CommandInfo
import sn.inpr.ragebaitinator.listeners.AsyncPlayerChatSubscriber
import sn.inpr.ragebaitinator.type.RbPlayer
import sn.inpr.ragebaitinator.type.rb

@CommandInfo(
    "deathtag",
    "The next player mentioned dies, then the death tag passes to the mentioned player.",
    CommandInfo.Category.CHAT,
    Material.BOOK,
    attributes = [CommandInfo.Attribute.LOGOUT]
)
class DeathTag : BaseToggleTroll(), AsyncPlayerChatSubscriber
{
    override fun init(sender: CommandSender, target: RbPlayer, args: Args): String
    {
        return placeholdersOr(
            "init",
            "%prefix% %c1%%player% %c2%will now kill the next player they mention",
            target
        ).toString()
    }

    override fun deinit(sender: CommandSender, target: RbPlayer): String
    {
        return placeholdersOr(
            "deinit",
            "%prefix% %c1%%player% %c2%will no longer kill the next player they mention",
            target
        ).toString()
    }

    override fun onAsyncPlayerChat(event: AsyncPlayerChatEvent)
    {
        val player = event.player
        if (!hasPlayer(player)) return

        // Picks the first online player, other than the sender, whose name ends any
        // space-separated word, ignoring case. So "@Steve" matches Steve, but "@steve!" does not
        // because it ends with "!".
        RbPlayer.getOnline().firstOrNull { rb ->
            event.player.rb != rb && event.message.split(" ").any { str ->
                str.endsWith(rb.name, ignoreCase = true)
            }
        }?.let { rb ->
            Main.runTask { rb.health = 0.0 }

            // The sender is removed before the mentioned player is added, so the tag passes on
            // rather than spreading to both.
            removePlayer(event.player)
            setPlayer(rb)
        }
    }
}
