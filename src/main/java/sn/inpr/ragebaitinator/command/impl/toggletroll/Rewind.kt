/*
 * Toggles a per-player time shift that moves the target's own time back, or forward for a negative
 * speed, by a fixed amount every tick. init records the original time offset with the running
 * value and speed in a RewindEntry field, and a one-tick timer replaces that entry each tick with
 * the new time. onRemovePlayer takes the entry out and restores the original offset, or resets to
 * server time when it was 0. That field is the only state the timer and removal share.
 */
package sn.inpr.ragebaitinator.command.impl.toggletroll

import kotlin.math.abs

import org.bukkit.Material
import org.bukkit.command.CommandSender

import sn.inpr.ragebaitinator.command.def.Args
import sn.inpr.ragebaitinator.command.def.BaseToggleTroll
import sn.inpr.ragebaitinator.command.def.CommandInfo
import sn.inpr.ragebaitinator.command.def.RemoveReason
import sn.inpr.ragebaitinator.type.RbPlayer

@CommandInfo(
    name = "rewind",
    description = "Rewinds a player's time (specify a negative speed to move it forward)",
    category = CommandInfo.Category.MOVEMENT,
    icon = Material.RECOVERY_COMPASS,
    attributes = [CommandInfo.Attribute.LOGOUT],
)
class Rewind : BaseToggleTroll() {

    /**
     * originalTime is kept untouched for restoring, currentTime is the last relative offset sent,
     * and speed is subtracted from it every tick.
     */
    data class RewindEntry(val originalTime: Long, val currentTime: Long, val speed: Int)

    /** The amount of time to *decrease* the player's time by every tick. */
    private val speed = param<Int>(
        purpose = "Speed",
        description = "The amount to decrease the player's time by every tick.",
        default = 15,
        range = -1500..1500,
    )

    override val syntax = withTarget(
        speed,
    )

    override fun init(sender: CommandSender, target: RbPlayer, args: Args): String {
        /**
         * Read before any change so removal can put the player back where they started.
         */
        val originalOffset = target.playerTimeOffset
        val speed = args[this.speed]
        setField(target, "entry", RewindEntry(originalOffset, originalOffset, speed))

        setTaskTimer(target, task@{
            // Ends the tick quietly when no entry is stored.
            val entry = rawField(target, "entry") as RewindEntry? ?: return@task
            // Wrap forward by a day so the resulting time never goes negative
            val dayOffset = if (entry.currentTime <= -target.world.fullTime) 24000 else 0
            // With world fullTime 1000 and currentTime -1000 the day is added: -1000 + 24000 - 15
            // = 22985; with currentTime 0 and speed 15 the result is simply -15, and a negative
            // speed makes the offset grow each tick.
            val deducted = entry.currentTime + dayOffset - entry.speed
            target.setPlayerTime(deducted, true)
            // originalTime is carried over unchanged so removal can still restore it.
            setField(target, "entry", RewindEntry(entry.originalTime, deducted, speed))
        }, 0L, 1L)

        /**
         * Speed 15 shows "-15" and "back", speed -20 shows "+20" and "forward"; the sign is
         * flipped because a positive speed lowers the time.
         */
        return placeholdersOr(
            "init",
            "%prefix% %c1%%player% %c2%is now going %direction% in time at %c1%%speedSign%%speed% %c2%ticks/tick",
            target,
        )
            .put("speed", abs(speed))
            .put("speedSign", if (speed < 0) "+" else "-")
            .put("direction", if (speed < 0) "forward" else "back")
            .toString()
    }

    override fun deinit(sender: CommandSender, target: RbPlayer): String =
        placeholdersOr(
            "deinit",
            "%prefix% %c1%%player% %c2%is now back in the present",
            target,
        ).toString()

    override fun onRemovePlayer(player: RbPlayer, reason: RemoveReason) {
        // Returns when the player has no entry, so removal is harmless for players that were never
        // started.
        val entry = rawTakeField(player, "entry") as RewindEntry? ?: return
        // An original offset of 0 means the player followed the normal server time
        if (entry.originalTime == 0L) {
            player.resetPlayerTime()
        } else {
            // Restored as a relative offset, matching how the offset was read in init.
            player.setPlayerTime(entry.originalTime, true)
        }
    }
}
