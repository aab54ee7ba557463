/*
 * Hurts a player for as long as they stay in water while the toggle is on. Each move event passes
 * the destination block to check. check starts a single repeating damage task when that block's
 * type name contains WATER and removes the task on any other block. init and deinit only return
 * messages.
 */
package sn.inpr.ragebaitinator.command.impl.toggletroll

import org.bukkit.Material
import org.bukkit.block.Block
import org.bukkit.command.CommandSender
import org.bukkit.damage.DamageSource
import org.bukkit.damage.DamageType
import org.bukkit.event.player.PlayerMoveEvent

import sn.inpr.ragebaitinator.command.def.Args
import sn.inpr.ragebaitinator.command.def.BaseToggleTroll
import sn.inpr.ragebaitinator.command.def.CommandInfo
import sn.inpr.ragebaitinator.command.def.CommandInfo.Attribute
import sn.inpr.ragebaitinator.command.def.CommandInfo.Category
import sn.inpr.ragebaitinator.listeners.PlayerMoveSubscriber
import sn.inpr.ragebaitinator.type.RbPlayer
import sn.inpr.ragebaitinator.type.rb

@CommandInfo(name = "aquaphobia", description = "Makes a player allergic to water.", category = Category.SURVIVAL, icon = Material.PUFFERFISH, attributes = [Attribute.DEATH, Attribute.LOGOUT])
class Aquaphobia: BaseToggleTroll(), PlayerMoveSubscriber {
    /**
     * Players without the toggle are ignored; hasTask keeps repeated moves through water from
     * stacking tasks, and the running task keeps hurting a player who stands still in water.
     */
    fun check(player: RbPlayer, block: Block) {
        if (!hasPlayer(player)) return
        
        if (block.type.toString().contains("WATER")) {
            if (!hasTask(player)) {
                setTaskTimer(player, {
                    // 3 damage every 10 units with no initial delay, tagged as lava damage.
                    player.damage(3.0, DamageSource.builder(DamageType.LAVA).build())
                }, 0, 10)
            }
        } else {
            removeTask(player)
        }
    }
    
    override fun init(sender: CommandSender, target: RbPlayer, args: Args): String {
        return placeholdersOr(
            "init",
            "%prefix% %c1%%player% %c2%now has aquagenic urticaria",
            target
        ).toString()
    }

    override fun deinit(sender: CommandSender, target: RbPlayer): String {
        return placeholdersOr(
            "deinit",
            "%prefix% %c1%%player% %c2%has been cured of aquagenic urticaria",
            target
        ).toString()
    }

    override fun onPlayerMove(event: PlayerMoveEvent) {
        val player = event.player.rb
        // When event.to is null, nothing is checked.
        event.to?.block?.let {
            check(player, it)
        }
    }
}
