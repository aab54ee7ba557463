/*
 * Turns a block a player breaks into lava. init stores the Persistent choice as a flag on the
 * target and builds its confirmation text from that flag. The break callback passes uncancelled
 * breaks to lavafy from BaseLavaTroll.
 */
package sn.inpr.ragebaitinator.command.impl.toggletroll

import org.bukkit.Material
import org.bukkit.command.CommandSender
import org.bukkit.event.block.BlockBreakEvent
import sn.inpr.ragebaitinator.command.def.Args
import sn.inpr.ragebaitinator.command.def.CommandInfo
import sn.inpr.ragebaitinator.command.def.Parameter
import sn.inpr.ragebaitinator.command.def.common.BaseLavaTroll
import sn.inpr.ragebaitinator.listeners.BlockBreakSubscriber
import sn.inpr.ragebaitinator.type.RbPlayer

@CommandInfo(
	name = "lavabreak",
	description = "Mining is a hot job. Makes the next (or every) block a player breaks turn into lava.",
	category = CommandInfo.Category.WORLD,
	icon = Material.MAGMA_BLOCK,
	attributes = [CommandInfo.Attribute.LOGOUT]
)
class LavaBreak : BaseLavaTroll(), BlockBreakSubscriber {

	private val persistent = param<Boolean>(
		"Persistent",
		"Should this continue to be active after the player breaks a block?",
		default = false
	)

	override val syntax: List<Parameter<*>> = withTarget(persistent)

	override fun init(sender: CommandSender, target: RbPlayer, args: Args): String {
		addPersistentFlag(target, args[this.persistent])

		// The flag is read back instead of using the argument directly, so the message wording
		// follows the stored flag.
		val persistent = this.hasFlag(target, "persistent")
		// Both casings are filled because the default text opens the sentence with %^next%. For
		// example, a persistent flag gives "Every block ... breaks", while no flag gives "The next
		// block ... breaks".
		return placeholdersOr("init", "%prefix% %c2%%^next% block %c1%%player% %c2%breaks will now turn into lava", target)
			.put("next", if (persistent) "every" else "the next")
			.put("^next", if (persistent) "Every" else "The next")
			.toString()
	}

	override fun deinit(sender: CommandSender, target: RbPlayer): String =
		placeholdersOr("deinit", "%prefix% %c2%The blocks %c1%%player% %c2%breaks will no longer turn into lava", target).toString()

	override fun onBlockBreak(event: BlockBreakEvent) {
		// A break cancelled by another listener leaves the block in place, so it is not turned
		// into lava.
		if (event.isCancelled) return

		val player = event.player
		val block = event.block

		player.lavafy(block)
	}
	
}
