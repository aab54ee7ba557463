/*
 * Gives toggle trolls an explosion for tracked players. addBoomFlags stores per-player flags, and
 * kaboom later reads them. They decide between a block-breaking explosion and a safe one, and
 * whether the player stays tracked afterwards.
 */
package sn.inpr.ragebaitinator.command.def.common

import org.bukkit.GameMode
import org.bukkit.Location
import org.bukkit.entity.Player
import org.bukkit.event.Event

import sn.inpr.ragebaitinator.command.def.BaseToggleTroll
import sn.inpr.ragebaitinator.type.RbPlayer
import sn.inpr.ragebaitinator.type.rb
import sn.inpr.ragebaitinator.utility.LocationUtil

abstract class BaseBoomTroll : BaseToggleTroll() {
    fun addBoomFlags(target: RbPlayer, persistent: Boolean, destructive: Boolean) {
        if (persistent) addFlag(target, "persistent")
        if (destructive) addFlag(target, "destructive")
    }
    
    fun kaboom(event: Event, player: Player, sourceLocation: Location, cancel: Boolean = true) {
        kaboom(event, player.rb, sourceLocation, cancel)
    }
    
    fun kaboom(event: Event, player: RbPlayer, sourceLocation: Location, cancel: Boolean = true) {
        // Creative and spectator players take no blast damage, so their health is set to zero
        // directly. Without the persistent flag, the player is removed after one blast.
        val run = {
            if (hasFlag(player, "destructive")) sourceLocation.world?.createExplosion(sourceLocation, 5f, true) else LocationUtil.createSafeExplosion(sourceLocation, 5f)
            if (player.gameMode == GameMode.CREATIVE || player.gameMode == GameMode.SPECTATOR) player.health = 0.0
            if (!hasFlag(player, "persistent")) removePlayer(player)
        }
        // With cancel, hasPlayer and run are handed to the event's cancelIfAndThen. Otherwise the
        // event is untouched, and run fires only for a tracked player.
        if (cancel) event.cancelIfAndThen(hasPlayer(player)) { run() } else if (hasPlayer(player)) run()
    }
}
