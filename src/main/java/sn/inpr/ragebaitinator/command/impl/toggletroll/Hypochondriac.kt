/*
 * Runs a per-player loop that now and then sends the target a fake health update showing 1 to 4
 * health. Shortly after, it restores the real value and schedules the next scare. init starts the
 * loop. Each scare schedules its own restore, and each restore schedules the next scare, so the
 * cycle keeps going on its own. The "scared" flag marks that a fake value is on screen, so the
 * real health is resent only while it is set.
 */
package sn.inpr.ragebaitinator.command.impl.toggletroll

import com.github.retrooper.packetevents.wrapper.play.server.WrapperPlayServerUpdateHealth
import org.bukkit.Material
import org.bukkit.command.CommandSender
import sn.inpr.ragebaitinator.command.def.Args
import sn.inpr.ragebaitinator.command.def.BaseToggleTroll
import sn.inpr.ragebaitinator.command.def.CommandInfo
import sn.inpr.ragebaitinator.command.def.RemoveReason
import sn.inpr.ragebaitinator.type.RbPlayer
import sn.inpr.ragebaitinator.utility.MathUtil

@CommandInfo(
    name = "hypochondriac",
    description = "It's probably nothing. Every so often, a player's health bar says they're about to die.",
    category = CommandInfo.Category.ILLUSIONS,
    icon = Material.REDSTONE,
    attributes = [CommandInfo.Attribute.LOGOUT, CommandInfo.Attribute.DEATH]
)
class Hypochondriac : BaseToggleTroll() {

    override fun init(sender: CommandSender, target: RbPlayer, args: Args): String {
        scheduleScare(target)

        return placeholdersOr(
            "init", "%prefix% %c1%%player% %c2%will now think they're dying every once in a while",
            target
        ).toString()
    }

    override fun deinit(sender: CommandSender, target: RbPlayer): String {
        return placeholdersOr(
            "deinit", "%prefix% %c1%%player% %c2%has a clean bill of health",
            target
        ).toString()
    }

    override fun onRemovePlayer(player: RbPlayer, reason: RemoveReason) {
        // Resend the real health only if a fake value is on screen. This is skipped when the
        // reason is LOGOUT.
        if (removeFlag(player, "scared") && reason != RemoveReason.LOGOUT) {
            showRealHealth(player)
        }
    }

    private fun scheduleScare(player: RbPlayer) {
        // Picks a random delay between 100 and 400 before the next scare attempt.
        setTask(player, { scare(player) }, MathUtil.random(100L, 400L))
    }

    private fun scare(player: RbPlayer) {
        // Dead players, and players already at 4 health or less, are not scared this round; the
        // loop just tries again later.
        if (player.isDead || player.health <= 4) {
            scheduleScare(player)
            return
        }

        addFlag(player, "scared")
        player.sendPacket(
            WrapperPlayServerUpdateHealth(
                MathUtil.random(1f, 4f),
                player.foodLevel,
                player.saturation
            )
        )

        setTask(player, {
            // The real health is resent only if the flag is still set, meaning onRemovePlayer has
            // not already cleared it. The next scare is scheduled either way.
            if (removeFlag(player, "scared")) {
                showRealHealth(player)
            }
            scheduleScare(player)
        }, MathUtil.random(30L, 80L))
    }

    private fun showRealHealth(player: RbPlayer) {
        // On death nothing is sent.
        if (!player.isDead)
            player.sendPacket(
                WrapperPlayServerUpdateHealth(
                    player.health.toFloat(),
                    player.foodLevel,
                    player.saturation
                )
            )
    }
}
