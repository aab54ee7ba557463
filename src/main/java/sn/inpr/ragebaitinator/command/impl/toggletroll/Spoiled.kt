/*
 * Poisons a targeted player when they eat. init registers the target, tags them with a persistent
 * flag if requested, and returns the announcement. onPlayerItemConsume then checks each consume
 * event against the registered players and that flag to decide whether to poison the player and
 * whether to end the troll.
 */
package sn.inpr.ragebaitinator.command.impl.toggletroll

import org.bukkit.Material
import org.bukkit.command.CommandSender
import org.bukkit.event.player.PlayerItemConsumeEvent
import org.bukkit.potion.PotionEffect
import org.bukkit.potion.PotionEffectType

import sn.inpr.ragebaitinator.command.def.Args
import sn.inpr.ragebaitinator.command.def.BaseToggleTroll
import sn.inpr.ragebaitinator.command.def.CommandInfo
import sn.inpr.ragebaitinator.listeners.PlayerItemConsumeSubscriber
import sn.inpr.ragebaitinator.type.RbPlayer

@CommandInfo(
    name = "spoiled",
    description = "Smells fine, looks fine... Poisons a player the next (or every) time they eat.",
    category = CommandInfo.Category.SURVIVAL,
    attributes = [CommandInfo.Attribute.LOGOUT],
    icon = Material.SPIDER_EYE
)
class Spoiled : BaseToggleTroll(), PlayerItemConsumeSubscriber {
    private val persistent = param("Persistent", "Should this continue to be active after the player eats something?", false)

    override val syntax = withTarget(persistent)

    override fun init(sender: CommandSender, target: RbPlayer, args: Args): String {
        val persistent = args[this.persistent]
        // The flag is written only when persistent is true, so onPlayerItemConsume treats a
        // missing flag as one-shot mode.
        if (persistent) addFlag(target, "persistent")
        return placeholdersOr("init", "%prefix% %c2%%^next% food %c1%%player% %c2%eats will now be spoiled", target)
            .put("next", if (persistent) "every" else "the next")
            .put("^next", if (persistent) "Every" else "The next")
            .toString()
    }

    override fun deinit(sender: CommandSender, target: RbPlayer): String {
        return placeholdersOr("deinit", "%prefix% %c2%The next food %c1%%player% %c2%eats will no longer be spoiled", target).toString()
    }

    override fun onPlayerItemConsume(event: PlayerItemConsumeEvent) {
        val player = event.player
        // Skips cancelled events, players not registered with this troll, and items whose material
        // is not edible, such as potions or milk buckets.
        if (!event.isCancelled && hasPlayer(player) && event.item.type.isEdible) {
            // 200 ticks is ten seconds at the normal 20 ticks per second, and amplifier 1 gives
            // Poison II.
            player.addPotionEffect(PotionEffect(PotionEffectType.POISON, 200, 1))
            // Without the flag, the player is dropped after the first food they eat, which ends
            // the troll.
            if (!hasFlag(player, "persistent")) removePlayer(player)
        }
    }
}
