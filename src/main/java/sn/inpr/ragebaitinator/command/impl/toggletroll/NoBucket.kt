/*
 * Lets a command stop a target from emptying and/or filling buckets. init reads two boolean
 * options and adds one flag per enabled option to the target. The two bucket event handlers cancel
 * the matching event while that flag is present. The strings "empty" and "fill" are what connect
 * init to the handlers, so renaming one side alone stops the cancel. Turning both options off is
 * rejected before any flag is written.
 */
package sn.inpr.ragebaitinator.command.impl.toggletroll

import org.bukkit.Material
import org.bukkit.command.CommandSender
import org.bukkit.event.player.PlayerBucketEmptyEvent
import org.bukkit.event.player.PlayerBucketFillEvent
import sn.inpr.ragebaitinator.Main
import sn.inpr.ragebaitinator.command.def.Args
import sn.inpr.ragebaitinator.command.def.BaseToggleTroll
import sn.inpr.ragebaitinator.command.def.CommandInfo
import sn.inpr.ragebaitinator.command.def.Param
import sn.inpr.ragebaitinator.command.def.Parameter
import sn.inpr.ragebaitinator.listeners.PlayerBucketEmptySubscriber
import sn.inpr.ragebaitinator.listeners.PlayerBucketFillSubscriber
import sn.inpr.ragebaitinator.type.RbPlayer

@CommandInfo(
    name = "nobucket",
    description = "Prevents a player from emptying or filling buckets.",
    category = CommandInfo.Category.WORLD,
    icon = Material.BUCKET,
    attributes = [CommandInfo.Attribute.LOGOUT]
)
class NoBucket : BaseToggleTroll(), PlayerBucketEmptySubscriber, PlayerBucketFillSubscriber
{
    private val empty = Param(
        Boolean::class,
        "Empty",
        "Should the player be prevented from emptying buckets?",
        true,
        emptyList(),
        false,
        emptyList(),
        true)

    private val fill = Param(
        Boolean::class,
        "Fill",
        "Should the player be prevented from filling buckets?",
        true,
        emptyList(),
        false,
        emptyList(),
        true)

    // Empty is listed before Fill; init looks values up by these Param objects, not by position.
    override val syntax: List<Parameter<*>> = withTarget(
        empty,
        fill
    )

    override fun init(sender: CommandSender, target: RbPlayer, args: Args): String
    {
        val mEmpty = args[empty]; val mFill = args[fill]
        // Example: Empty=false and Fill=false returns the bothFalse error and adds no flag.
        // Empty=true and Fill=false adds only "empty", so the target can still fill buckets.
        return if (!mEmpty && !mFill)
        {
            errPlaceholders(Main.language.bothFalse, target).toString()
        } else 
        {
            if (mEmpty) addFlag(target, "empty")
            if (mFill) addFlag(target, "fill")
            
            // The literal is the text used under the "init" key when placeholdersOr finds nothing
            // else; %player% and the colour tokens are filled from target.
            placeholdersOr("init",
                "%prefix% %c1%%player% %c2%is no longer able to use buckets", target
            ).toString()
        }
    }

    override fun deinit(sender: CommandSender, target: RbPlayer): String
    {
        return placeholdersOr("deinit",
            "%prefix% %c1%%player% %c2%is now able to use buckets", target
        ).toString()
    }

    override fun onPlayerBucketEmpty(event: PlayerBucketEmptyEvent)
    {
        // Cancels only when this event's player carries the "empty" flag set by init, not for
        // every tracked target.
        event.cancelIfHasFlag("empty")
    }

    override fun onPlayerBucketFill(event: PlayerBucketFillEvent)
    {
        event.cancelIfHasFlag("fill")
    }
}
