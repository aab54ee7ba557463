package sn.inpr.ragebaitinator.command.impl.toggletroll

import org.bukkit.Material
import org.bukkit.command.CommandSender
import org.bukkit.event.block.BlockBreakEvent
import org.bukkit.event.block.BlockPlaceEvent
import sn.inpr.ragebaitinator.Main
import sn.inpr.ragebaitinator.command.def.Args
import sn.inpr.ragebaitinator.command.def.BaseToggleTroll
import sn.inpr.ragebaitinator.command.def.CommandInfo
import sn.inpr.ragebaitinator.command.def.Param
import sn.inpr.ragebaitinator.command.def.Parameter
import sn.inpr.ragebaitinator.listeners.BlockBreakSubscriber
import sn.inpr.ragebaitinator.listeners.BlockPlaceSubscriber
import sn.inpr.ragebaitinator.type.RbPlayer

@CommandInfo(
    name = "nochanges",
    description = "Prevents a player from making block changes.",
    category = CommandInfo.Category.WORLD,
    icon = Material.BEDROCK,
    attributes = [CommandInfo.Attribute.LOGOUT]
)
class NoChanges : BaseToggleTroll(), BlockBreakSubscriber, BlockPlaceSubscriber
{
    private val mine = Param(
        Boolean::class,
        "Break",
        "Should the player be prevented from breaking blocks?",
        true,
        emptyList(),
        false,
        emptyList(),
        true)

    private val place = Param(
        Boolean::class,
        "Place",
        "Should the player be prevented from placing blocks?",
        true,
        emptyList(),
        false,
        emptyList(),
        true)

    // Break comes before Place; values are read back by these Param objects rather than by index.
    override val syntax: List<Parameter<*>> = withTarget(
        mine,
        place
    )

    override fun init(sender: CommandSender, target: RbPlayer, args: Args): String
    {
        val mMine = args[mine]; val mPlace = args[place]
        // Example: Break=true and Place=false adds only "mine", so the target cannot break blocks
        // but can still place them. Both false returns the bothFalse error and changes nothing.
        return if (!mMine && !mPlace)
        {
            errPlaceholders(Main.language.bothFalse, target).toString()
        } else
        {
            if (mMine) addFlag(target, "mine")
            if (mPlace) addFlag(target, "place")

            // Fallback text for the "init" key, with %player% and colour placeholders filled from
            // target.
            placeholdersOr("init", "%prefix% %c1%%player% %c2%can no longer make block changes", target).toString()
        }
    }

    override fun deinit(sender: CommandSender, target: RbPlayer): String
    {
        return placeholdersOr("deinit",
            "%prefix% %c1%%player% %c2%is now able to make block changes", target
        ).toString()
    }

    override fun onBlockBreak(event: BlockBreakEvent)
    {
        // Looks up "mine" on the event's player; a target toggled with Break off is not blocked
        // here.
        event.cancelIf(hasFlag(event.player, "mine"))
    }

    override fun onBlockPlace(event: BlockPlaceEvent)
    {
        // Same check for placing, using the "place" flag written by init.
        event.cancelIf(hasFlag(event.player, "place"))
    }
}
