/*
 * Takes a share of every positive XP gain from targeted players. init stores the chosen rate per
 * player under the "rate" field. onPlayerExpChange reads it back and shrinks the event's amount
 * before the XP is applied.
 */
package sn.inpr.ragebaitinator.command.impl.toggletroll

import org.bukkit.Material
import org.bukkit.command.CommandSender
import org.bukkit.event.player.PlayerExpChangeEvent
import sn.inpr.ragebaitinator.command.def.Args
import sn.inpr.ragebaitinator.command.def.BaseToggleTroll
import sn.inpr.ragebaitinator.command.def.CommandInfo
import sn.inpr.ragebaitinator.command.def.Param
import sn.inpr.ragebaitinator.listeners.PlayerExpChangeSubscriber
import sn.inpr.ragebaitinator.type.RbPlayer

@CommandInfo(
	name = "taxman",
	description = "Death and taxes. Takes a cut out of every XP orb a player collects.",
	category = CommandInfo.Category.SURVIVAL,
	icon = Material.EXPERIENCE_BOTTLE,
	attributes = [CommandInfo.Attribute.LOGOUT]
)
class Taxman: BaseToggleTroll(), PlayerExpChangeSubscriber
{
	private val rate = Param(Double::class, "Rate", "The fraction (0 to 1) of every XP gain that gets taxed.", range = 0.0..1.0, default = 0.5)
	override val syntax = withTarget(rate)
	
	override fun init(sender: CommandSender, target: RbPlayer, args: Args): String
	{
		val rate = args[this.rate]
		setField(target, "rate", rate)
		// The rate is shown as a truncated whole percent, e.g. 0.333 displays as "33%".
		return placeholdersOr("init", "%prefix% %c1%%player% %c2%now pays %c1%%rate% %c2%income tax on all XP", target)
			.put("rate", "${(rate * 100).toInt()}%").toString()
	}
	
	override fun deinit(sender: CommandSender, target: RbPlayer): String =
		placeholdersOr("deinit", "%prefix% %c1%%player% %c2%has been audited and no longer pays XP tax", target).toString()
	
	override fun onPlayerExpChange(event: PlayerExpChangeEvent)
	{
		val player = event.player
		// Zero and negative changes pass through untouched, so only gains are taxed.
		if (!hasPlayer(player) || event.amount <= 0)
		{
			return
		}
		// Falls back to a rate of 0.5 if no rate was stored for the player.
		val fractionKept = 1.0 - (getField<Double>(event.player, "rate") ?: 0.5)
		// toInt truncates, so a gain of 7 at rate 0.5 becomes 3, and a gain of 1 at any rate above
		// 0 becomes 0.
		event.amount = (event.amount*fractionKept).toInt()
	}
}
