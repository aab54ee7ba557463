/*
 * Turns a target player's block breaking into explosions. init hands the parsed persistent and
 * destructive flags, together with the target, to addBoomFlags and returns a confirmation message
 * built from a placeholder template. onBlockBreak sends every block-break event to kaboom at the
 * broken block's location. This class applies no filter of its own, so every event it receives is
 * forwarded with the event and its player.
 */
package sn.inpr.ragebaitinator.command.impl.toggletroll

import org.bukkit.Material
import org.bukkit.command.CommandSender
import org.bukkit.event.block.BlockBreakEvent
import sn.inpr.ragebaitinator.command.def.Args
import sn.inpr.ragebaitinator.command.def.CommandInfo
import sn.inpr.ragebaitinator.command.def.Param
import sn.inpr.ragebaitinator.command.def.common.BaseBoomTroll
import sn.inpr.ragebaitinator.listeners.BlockBreakSubscriber
import sn.inpr.ragebaitinator.type.RbPlayer

@CommandInfo(
    name = "boombreak",
    description = "Makes the next (or every) block a player breaks explode.",
    category = CommandInfo.Category.EXPLOSIVES,
    icon = Material.IRON_PICKAXE,
    attributes = [CommandInfo.Attribute.LOGOUT]
)
class BoomBreak : BaseBoomTroll(), BlockBreakSubscriber {

    /**
     * Read in init to choose between the one-shot and repeating wording, and also passed on to
     * addBoomFlags.
     */
    private val persistent = Param(
        Boolean::class, "Persistent",
        "Should this continue to be active after the player breaks a block?",
        true, emptyList(), false, emptyList(), false
    )
    private val destructive = Param(
        Boolean::class, "Destructive",
        "Should explosions be destructive?",
        true, emptyList(), false, emptyList(), false
    )

    /**
     * Declares the command arguments as a target followed by these two Boolean parameters.
     */
    override val syntax = withTarget(persistent, destructive)

    override fun init(sender: CommandSender, target: RbPlayer, args: Args): String {
        // The initializer still reads the property, because a local is not in scope within its own
        // initializer; after this line, persistent means the parsed Boolean.
        val persistent = args[persistent]
        addBoomFlags(target, persistent, args[destructive])
        // With persistent true, the default text reads "Every block <player> breaks will now
        // explode"; with false, it starts "The next block". Both placeholder keys are filled, but
        // this text uses only the capitalised one.
        return placeholdersOr(
            "init",
            "%prefix% %c2%%^next% block %c1%%player% %c2%breaks will now explode",
            target
        ).put("next", if (persistent) "every" else "the next")
            .put("^next", if (persistent) "Every" else "The next")
            .toString()
    }

    override fun deinit(sender: CommandSender, target: RbPlayer): String {
        return placeholdersOr(
            "deinit",
            "%prefix% %c2%The next block %c1%%player% %c2%breaks will no longer explode",
            target
        ).toString()
    }

    override fun onBlockBreak(event: BlockBreakEvent) {
        // The event itself is passed along with its player and the block's location.
        kaboom(event, event.player, event.block.location, false)
    }

}
