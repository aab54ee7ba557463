/*
 * Implements the info command: it resolves the required target argument to players and sends each
 * one a multi-line status message built by describe. Live values come from the player's Bukkit
 * handle when there is one, with fallbacks when there is not. Troll data comes from PlayerUtil and
 * the full CommandManager troll list.
 */
package sn.inpr.ragebaitinator.command.impl.main

import org.bukkit.command.Command
import org.bukkit.command.CommandSender
import sn.inpr.ragebaitinator.Main
import sn.inpr.ragebaitinator.command.CommandManager
import sn.inpr.ragebaitinator.command.def.Args
import sn.inpr.ragebaitinator.command.def.BaseCommand
import sn.inpr.ragebaitinator.command.def.CommandInfo
import sn.inpr.ragebaitinator.command.def.Targets
import sn.inpr.ragebaitinator.type.Placeholders
import sn.inpr.ragebaitinator.type.RbPlayer
import sn.inpr.ragebaitinator.utility.ChatUtil
import sn.inpr.ragebaitinator.utility.PlayerUtil

@CommandInfo("info", "Shows info about a player, like which trolls are active on them.")
class Info : BaseCommand() {
    private val target =
        required<Targets>()

    override val syntax = listOf(target)

    override fun process(sender: CommandSender, command: Command, label: String, args: Args) {
        val targets = args.getOrNull(target)

        // A null result means the target text matched no player, so a single not-found message is
        // sent and nothing else.
        if (targets == null) {
            ChatUtil.send(sender, Main.language.playerNotFound.placeholders())
            return
        } else {
            for (player in targets) {
                ChatUtil.send(sender, player, player.describe())
            }
        }
    }

    /**
     * Builds the placeholders for one player; bukkit may be null, so location and ping are read
     * through safe calls and given defaults below.
     */
    private fun RbPlayer.describe(): Placeholders {
        val player = bukkit
        val loc = player?.location

        val trolls = PlayerUtil.getEnabledTrolls(this).sorted()
        // Counts every registered troll this player is immune to, whether enabled or not, so
        // immune and count are independent numbers.
        val immune = CommandManager.trolls.count { this.isImmune(it) }

        // the "none" text is passed as a plain string, the list as placeholders
        val trollList: Any =
            if (trolls.isEmpty()) placeholdersOr("noTrolls", "%c2%None").toString()
            else Placeholders(trolls.joinToString("%c3%, ") { "%c1%$it" })

        // Two enabled trolls a and b give trolls as "%c1%a%c3%, %c1%b" and count 2. With no
        // location, world shows unknown and x, y and z read 0. A health of 20 prints as 20.0.
        return placeholdersOr("message", listOf(
            "%c3%Info on %c1%%player%%c3%:",
            "%c3%- Health: %c1%%health%%c3%, Food: %c1%%food%%c3%, Gamemode: %c1%%gamemode%",
            "%c3%- World: %c1%%world% %c3%at %c1%%x% %y% %z%%c3%, Ping: %c1%%ping%ms",
            "%c3%- Immune to: %c1%%immune% %c3%troll(s)",
            "%c3%- Active trolls (%c1%%count%%c3%): %trolls%"
        ), this)
            .put("health", "%.1f".format(health))
            .put("food", foodLevel)
            .put("gamemode", gameMode.name.lowercase())
            .put("world", loc?.world?.name ?: "unknown")
            .put("x", loc?.blockX ?: 0)
            .put("y", loc?.blockY ?: 0)
            .put("z", loc?.blockZ ?: 0)
            .put("ping", player?.ping ?: 0)
            .put("immune", immune)
            .put("count", trolls.size)
            .put("trolls", trollList)
    }
}
