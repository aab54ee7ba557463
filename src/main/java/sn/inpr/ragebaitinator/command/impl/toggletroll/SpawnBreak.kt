/*
 * Turns block breaking by a targeted player into a mob spawn. init reads the mob type and
 * persistence option, records them on the target through addFields, and returns a formatted status
 * message. After that, each block break reaches onBlockBreak, which passes the breaking player and
 * the broken block's location to peekaboo from BaseSpawnMobTroll. deinit only builds the message
 * saying the effect has ended.
 */
package sn.inpr.ragebaitinator.command.impl.toggletroll

import org.bukkit.Material
import org.bukkit.command.CommandSender
import org.bukkit.event.block.BlockBreakEvent

import sn.inpr.ragebaitinator.command.def.Args
import sn.inpr.ragebaitinator.command.def.CommandInfo
import sn.inpr.ragebaitinator.command.def.common.BaseSpawnMobTroll
import sn.inpr.ragebaitinator.listeners.BlockBreakSubscriber
import sn.inpr.ragebaitinator.type.RbPlayer

@CommandInfo(
    name = "spawnbreak",
    description = "Makes the next (or every) block a player breaks spawn a mob.",
    category = CommandInfo.Category.HAZARDS,
    attributes = [CommandInfo.Attribute.LOGOUT],
    icon = Material.ZOMBIE_SPAWN_EGG
)
class SpawnBreak : BaseSpawnMobTroll(), BlockBreakSubscriber {
    private val type = mobParam("Type", "The mob to spawn.")
    /**
     * Defaults to false, which makes the message describe a one-shot effect on the next block
     * instead of every block.
     */
    private val persistent = param("Persistent", "Should this continue to be active after the player breaks a block?", false)

    override val syntax = withTarget(type, persistent)

    override fun init(sender: CommandSender, target: RbPlayer, args: Args): String {
        val type = sanitize(args[this.type])
        val persistent = args[this.persistent]
        // Any non-null result from addFields is returned unchanged in place of the init message,
        // so the placeholder message is built only when addFields returns null.
        return addFields(target, type, persistent)
            ?: placeholdersOr("init", "%prefix% %c2%%^next% block %c1%%player% %c2%breaks will now spawn a %c1%%type%", target)
                .put("next", if (persistent) "every" else "the next").put("^next", if (persistent) "Every" else "The next")
                .put("type", type)
                .toString()
    }

    override fun deinit(sender: CommandSender, target: RbPlayer): String {
        return placeholdersOr("deinit", "%prefix% %c2%The next block %c1%%player% %c2%breaks will no longer spawn anything", target).toString()
    }

    override fun onBlockBreak(event: BlockBreakEvent) = with(event) {
        peekaboo(player, block.location)
    }
}
