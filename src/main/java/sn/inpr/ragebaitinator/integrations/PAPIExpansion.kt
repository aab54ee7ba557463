/*
 * Serves "ragebaitinator" placeholders to PlaceholderAPI. onRequest first matches fixed count
 * keys, then treats any other parameter as a toggle troll name and answers "true" or "false" for
 * whether the online player has it enabled. persist returning true keeps the expansion registered
 * across PlaceholderAPI reloads.
 */
package sn.inpr.ragebaitinator.integrations

import me.clip.placeholderapi.expansion.PlaceholderExpansion
import org.bukkit.OfflinePlayer
import sn.inpr.ragebaitinator.Main
import sn.inpr.ragebaitinator.command.CommandManager
import sn.inpr.ragebaitinator.utility.PlayerUtil

class PAPIExpansion : PlaceholderExpansion() {
    /**
     * Both values are read once, when the expansion is constructed.
     */
    val pluginVersion: String = Main.instance().description.version
    val pluginAuthor: String = Main.instance().description.authors.joinToString(", ")

    override fun getIdentifier(): String = "ragebaitinator"

    override fun getAuthor(): String = pluginAuthor

    override fun getVersion(): String = pluginVersion

    override fun persist(): Boolean = true

    override fun onRequest(player: OfflinePlayer?, params: String): String? {
        // The totals ignore the player; per-player keys answer "err" when the player is offline,
        // except "active", which answers null. For example, disabledcount with 5 toggle trolls and
        // 2 enabled gives "3".
        when(params)
        {
            "active" -> { return if(player?.player == null) null else (player.player?.let
            {player -> PlayerUtil.getEnabledTrolls(player).let { if(it.isEmpty()) "None" else it.joinToString(", ") } } ?: "err") }
            "enabledcount" -> { return player?.player?.let { PlayerUtil.getEnabledTrolls(it).size.toString() } ?: "err" }
            "totaloncecount" -> { return CommandManager.onceTrolls.size.toString() }
            "totalcount" -> { return CommandManager.trolls.size.toString() }
            "disabledcount" -> { return CommandManager.toggleTrolls.size.let { total -> player?.player?.let { total - PlayerUtil.getEnabledTrolls(it).size }?.toString() ?: "err" } }
            "totaltogglecount" -> { return CommandManager.toggleTrolls.size.toString() }
        }

        // Unmatched keys get null for a missing or offline player.
        if(player?.player == null)
            return null

        // Names must match exactly, case included; an unknown name returns null.
        return CommandManager.toggleTrolls.find { it.info.name == params }?.let {
            player.player?.let {
                player -> if(it.hasPlayer(player)) "true" else "false"
            } ?: "err"
        }
    }
}
