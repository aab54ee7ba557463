/*
 * Captures a player's inventory, potion effects, game mode and flight flags at one moment and can
 * later write them back onto the same player. The constructor takes a first capture. capture() can
 * be called again to overwrite the saved state, and restore() applies whatever was saved last.
 */
package sn.inpr.ragebaitinator.type

import org.bukkit.GameMode
import org.bukkit.entity.Player
import org.bukkit.inventory.ItemStack
import org.bukkit.potion.PotionEffect

class PlayerSnapshot(val player: Player) {
    private val inventory = mutableListOf<ItemStack?>()
    private val effects = mutableListOf<PotionEffect>()
    private var gameMode: GameMode
    private var allowFlight: Boolean
    private var flying: Boolean

    /**
     * The three state fields are assigned here before capture() runs because the compiler cannot
     * see that capture() assigns them.
     */
    init {
        gameMode = player.gameMode
        allowFlight = player.allowFlight
        flying = player.isFlying

        capture()
    }

    fun capture() {
        inventory.clear()
        // Every slot is copied, empty ones included as null, so each list index matches a slot
        // index for restore().
        inventory.addAll(player.inventory.contents)
        effects.clear()
        effects.addAll(player.activePotionEffects)

        gameMode = player.gameMode
        allowFlight = player.allowFlight
        flying = player.isFlying
    }

    fun restore() {
        player.inventory.clear()
        inventory.forEachIndexed { slot, item ->
            player.inventory.setItem(slot, item)
        }

        // All current effects are removed first, so the player ends up with only the saved
        // effects.
        player.activePotionEffects.forEach {
            player.removePotionEffect(it.type)
        }
        effects.forEach {
            player.addPotionEffect(it)
        }

        // Game mode is set before the flight flags because a game mode change can alter them.
        // allowFlight is set before flying, since flight can only be switched on once it is
        // allowed.
        player.gameMode = gameMode

        player.allowFlight = allowFlight
        player.isFlying = flying
    }
}
