/*
 * Wraps PlaceholderAPI so callers can check whether it is loaded and expand placeholders in a
 * string for a player.
 */
package sn.inpr.ragebaitinator.integrations

import me.clip.placeholderapi.PlaceholderAPI
import org.bukkit.Bukkit
import org.bukkit.entity.Player
import sn.inpr.ragebaitinator.Log

object PAPI
{
    // Looked up on every read, so it follows the plugin being loaded or unloaded.
    val present: Boolean
        get() = Bukkit.getServer().pluginManager.getPlugin("PlaceholderAPI") != null

    // Without PlaceholderAPI this logs and returns the input unchanged.
    fun parse(player: Player?, string: String): String
        = if (present) PlaceholderAPI.setPlaceholders(player, string)!! else
            { Log.info("&6A PAPI integration method was called, but PlaceholderAPI is not present. This is a bug, please report this!"); string }
}
