/*
 * Applies a per-player trade markup. init stores the chosen value as the target's "markup" field.
 * Each time a toggled player opens a merchant inventory, every recipe on that merchant gets this
 * value as its special price. On close, special prices are reset to 0, but only for merchants that
 * are not villagers. Both handlers act only for players the toggle currently holds.
 */
package sn.inpr.ragebaitinator.command.impl.toggletroll

import org.bukkit.Material
import org.bukkit.command.CommandSender
import org.bukkit.entity.Villager
import org.bukkit.event.inventory.InventoryCloseEvent
import org.bukkit.event.inventory.InventoryOpenEvent
import org.bukkit.inventory.MerchantInventory

import sn.inpr.ragebaitinator.command.def.Args
import sn.inpr.ragebaitinator.command.def.BaseToggleTroll
import sn.inpr.ragebaitinator.command.def.CommandInfo
import sn.inpr.ragebaitinator.command.def.Param
import sn.inpr.ragebaitinator.command.def.Parameter
import sn.inpr.ragebaitinator.listeners.InventoryCloseSubscriber
import sn.inpr.ragebaitinator.listeners.InventoryOpenSubscriber
import sn.inpr.ragebaitinator.type.RbPlayer
import sn.inpr.ragebaitinator.type.asRb

@CommandInfo(
	name = "scalper",
	description = "Villagers know a sucker when they see one.",
	icon = Material.EMERALD,
	category = CommandInfo.Category.INVENTORY,
	attributes = [CommandInfo.Attribute.LOGOUT]
)
class Scalper : BaseToggleTroll(), InventoryOpenSubscriber, InventoryCloseSubscriber {
	/**
	 * The range 1..64 bounds the markup, matching the full-stack limit stated in its help text.
	 */
	private val markup = Param(
		Int::class,
		"Markup",
		"How many items every price goes up by. " +
			"A price can't be more than a full stack (min 1, max 64).",
		true, emptyList(), false, emptyList(), 64, 1..64, null
	)

	override val syntax: List<Parameter<*>> = withTarget(markup)

	override fun init(sender: CommandSender, target: RbPlayer, args: Args): String {
		// The value is stored per target under the key "markup" so that onInventoryOpen can read
		// it back later, when that player trades.
		setField(target, "markup", args[markup])
		return placeholdersOr("init", "%prefix% %c1%%player% %c2%is now being ripped off by every villager", target).toString()
	}

	override fun deinit(sender: CommandSender, target: RbPlayer): String {
		return placeholdersOr("deinit", "%prefix% %c1%%player% %c2%gets the regular prices again", target).toString()
	}

	override fun onInventoryOpen(event: InventoryOpenEvent) {
		val entity = event.player
		val player = entity.asRb ?: return
		// Cancelled opens are skipped, so prices change only when a trade screen actually opens
		// for a held player.
		if (event.isCancelled || !hasPlayer(player)) return

		// Falls back to 64 when no markup was stored, so a held player with no field still gets a
		// special price of 64 on every recipe.
		val markup = getField<Int>(player, "markup") ?: 64
		(event.inventory as? MerchantInventory)?.merchant?.recipes?.forEach { it.specialPrice = markup }
	}

	/**
	 * No cancellation check here, unlike the open handler. Any close by a held player reaches the
	 * reset step below.
	 */
	override fun onInventoryClose(event: InventoryCloseEvent) {
		val entity = event.player
		val player = entity.asRb ?: return
		if (!hasPlayer(player)) return

		(event.inventory as? MerchantInventory)?.merchant?.let {
			// Only non-villager merchants get their special prices cleared here
			if (it !is Villager) {
				it.recipes.forEach { recipe -> recipe.specialPrice = 0 }
			}
		}
	}
}
