/*
 * Toggles a per-player effect that turns short falls into longer ones. BaseToggleTroll tracks
 * which players have it on, and init and deinit only build the status messages. Each move event
 * reaches onPlayerMove, which ignores untracked players and raises a tracked player's small fall
 * distance to a threshold before the fall lands.
 */
package sn.inpr.ragebaitinator.command.impl.toggletroll

import org.bukkit.Material
import org.bukkit.command.CommandSender
import org.bukkit.event.player.PlayerMoveEvent
import org.bukkit.potion.PotionEffectType

import sn.inpr.ragebaitinator.command.def.Args
import sn.inpr.ragebaitinator.command.def.BaseToggleTroll
import sn.inpr.ragebaitinator.command.def.CommandInfo
import sn.inpr.ragebaitinator.command.def.CommandInfo.Category
import sn.inpr.ragebaitinator.command.def.CommandInfo.Attribute.LOGOUT
import sn.inpr.ragebaitinator.command.def.CommandInfo.Attribute.DEATH
import sn.inpr.ragebaitinator.listeners.PlayerMoveSubscriber
import sn.inpr.ragebaitinator.type.RbPlayer

@CommandInfo(
    name = "badankles",
    description = "Makes a player more susceptible to fall damage (yes, jumping will cause damage)",
    category = Category.MOVEMENT,
    attributes = [ LOGOUT, DEATH ],
    icon = Material.BONE
)
class BadAnkles : BaseToggleTroll(), PlayerMoveSubscriber {

    override fun init(sender: CommandSender, target: RbPlayer, args: Args): String =
        placeholdersOr("init", "%prefix% %c1%%player% %c2%is now on Life Alert", target).toString()

    override fun deinit(sender: CommandSender, target: RbPlayer): String =
        placeholdersOr("deinit", "%prefix% %c1%%player% %c2%is no longer on Life Alert", target).toString()

    override fun onPlayerMove(event: PlayerMoveEvent) {
        if(!this.hasPlayer(event.player)) return

        val base = 4F
        // Jump boost raises the threshold by amplifier + 1: with Jump Boost II (amplifier 1) it is
        // 4 + 2 = 6 blocks, and without the effect it stays at 4.
        val additional = event.player.getPotionEffect(PotionEffectType.JUMP_BOOST)?.let { it.amplifier + 1F } ?: 0F
        val damageAfter = base + additional

        // Any fall that would normally be harmless is raised to a damaging distance
        if((0.5F ..< damageAfter).contains(event.player.fallDistance))
            // Falls under 0.5 blocks are left alone, and falls already at or past the threshold
            // keep their own distance, so only the range in between is raised.
            event.player.fallDistance = damageAfter
    }

}
