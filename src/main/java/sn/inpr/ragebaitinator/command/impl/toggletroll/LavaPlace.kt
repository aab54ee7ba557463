/*
 * Turns a block a player places into lava. init records the Persistent choice as a flag on the
 * target and phrases its confirmation from that flag. The place callback forwards uncancelled
 * placements to lavafy from BaseLavaTroll.
 */
package sn.inpr.ragebaitinator.command.impl.toggletroll

import org.bukkit.Material
import org.bukkit.command.CommandSender
import org.bukkit.event.block.BlockPlaceEvent
import sn.inpr.ragebaitinator.command.def.Args
import sn.inpr.ragebaitinator.command.def.CommandInfo
import sn.inpr.ragebaitinator.command.def.Parameter
import sn.inpr.ragebaitinator.command.def.common.BaseLavaTroll
import sn.inpr.ragebaitinator.listeners.BlockPlaceSubscriber
import sn.inpr.ragebaitinator.type.RbPlayer

@CommandInfo(
	name = "lavaplace",
	description = "Building is a hot job. Makes the next (or every) block a player places turn into lava.",
	category = CommandInfo.Category.WORLD,
	icon = Material.NETHERRACK,
	attributes = [CommandInfo.Attribute.LOGOUT]
)
class LavaPlace : BaseLavaTroll(), BlockPlaceSubscriber {

	private val persistent = param<Boolean>(
		"Persistent",
		"Should this continue to be active after the player places a block?",
		default = false
	)

	override val syntax: List<Parameter<*>> = withTarget(persistent)

	override fun init(sender: CommandSender, target: RbPlayer, args: Args): String {
		addPersistentFlag(target, args[this.persistent])

		// The stored flag is checked, not the raw argument, so the wording matches what
		// addPersistentFlag recorded.
		val persistent = this.hasFlag(target, "persistent")
		// %^next% starts the default sentence, so it gets the capitalised form. For example, with
		// no persistent flag this reads "The next block ... places".
		return placeholdersOr("init", "%prefix% %c2%%^next% block %c1%%player% %c2%places will now turn into lava", target)
			.put("next", if (persistent) "every" else "the next")
			.put("^next", if (persistent) "Every" else "The next")
			.toString()
	}

	override fun deinit(sender: CommandSender, target: RbPlayer): String =
		placeholdersOr("deinit", "%prefix% %c2%The blocks %c1%%player% %c2%places will no longer turn into lava", target).toString()

	override fun onBlockPlace(event: BlockPlaceEvent) {
		// A placement cancelled elsewhere never puts the block down, so there is nothing to turn
		// into lava.
		if (event.isCancelled) return

		val player = event.player
		// blockPlaced is the new block itself, not the block it was placed against.
		val blockPlaced = event.blockPlaced

		player.lavafy(blockPlaced)
	}

}
