/*
 * Gives a targeted player a thunderstorm that exists only on their client, with optional fake
 * lightning flashes, while the world's real weather stays the same. init calls brew to send the
 * rain and thunder state, then schedules flash on a random timer. onPacketSend cancels the
 * server's own rain and thunder packets for tracked players so they cannot undo the storm, and
 * brews again shortly after a respawn packet. When the player is removed for any reason other than
 * logout, clear sends them the world's actual weather.
 */
package sn.inpr.ragebaitinator.command.impl.toggletroll

import com.github.retrooper.packetevents.event.PacketSendEvent
import com.github.retrooper.packetevents.protocol.entity.type.EntityTypes
import com.github.retrooper.packetevents.protocol.packettype.PacketType
import com.github.retrooper.packetevents.protocol.world.Location
import com.github.retrooper.packetevents.util.Vector3d
import com.github.retrooper.packetevents.wrapper.play.server.WrapperPlayServerChangeGameState
import com.github.retrooper.packetevents.wrapper.play.server.WrapperPlayServerSpawnEntity
import io.github.retrooper.packetevents.util.SpigotReflectionUtil
import java.util.UUID
import kotlin.math.floor
import org.bukkit.Bukkit
import org.bukkit.Material
import org.bukkit.World
import org.bukkit.command.CommandSender
import sn.inpr.ragebaitinator.Main
import sn.inpr.ragebaitinator.command.def.Args
import sn.inpr.ragebaitinator.command.def.BaseToggleTroll
import sn.inpr.ragebaitinator.command.def.CommandInfo
import sn.inpr.ragebaitinator.command.def.Param
import sn.inpr.ragebaitinator.command.def.RemoveReason
import sn.inpr.ragebaitinator.listeners.PacketEventSendSubscriber
import sn.inpr.ragebaitinator.type.RbPlayer
import sn.inpr.ragebaitinator.type.rb
import sn.inpr.ragebaitinator.utility.MathUtil

@CommandInfo(
	name = "storm",
	description = "The perfect weather for sulking.",
	category = CommandInfo.Category.WORLD,
	icon = Material.LIGHTNING_ROD,
	attributes = [CommandInfo.Attribute.LOGOUT, CommandInfo.Attribute.DEATH]
)
class Storm: BaseToggleTroll(), PacketEventSendSubscriber
{
	// A value of 0 or less skips the lightning timer entirely; any other value is clamped to 1..60
	// in init.
	private val interval = Param(Double::class, "Interval", "About how many seconds are between lightning flashes (min 1, max 60). Set to 0 for no lightning.", default = 8.0)
	override val syntax = withTarget(interval)
	
	override fun init(sender: CommandSender, target: RbPlayer, args: Args): String
	{
		val timer = args[interval]
		brew(target)
		if (timer > 0)
		{
			// Converts seconds to ticks after clamping, e.g. 8 gives 160, so the timer receives
			// 80, 80 and 240; an input of 0.5 is raised to 1 and becomes 20 ticks.
			val t = (timer.coerceIn(1.0, 60.0) * 20).toLong()
			setTaskRandomTimer(target, { flash(target) }, t/2, t/2, 3*t/2)
		}
		return placeholdersOr("init", "%prefix% %c1%%player% %c2%is now in the middle of a storm", target).toString()
	}
	
	override fun deinit(sender: CommandSender, target: RbPlayer): String =
		placeholdersOr("deinit", "%prefix% %c1%%player%%c2%'s sky has cleared up", target).toString()
	
	override fun onRemovePlayer(player: RbPlayer, reason: RemoveReason)
	{
		// The packets in clear need a connected player, and a player who logged out is skipped.
		if (player.isOnline && reason != RemoveReason.LOGOUT)
		{
			clear(player)
		}
	}
	
	// onPacketSend cancels rain and thunder packets for tracked players, so these packets must not
	// be routed through that listener.
	private fun send(player: RbPlayer, reason: WrapperPlayServerChangeGameState.Reason, value: Float)
	{
		player.sendPacketSilently(WrapperPlayServerChangeGameState(reason, value))
	}
	
	private fun brew(player: RbPlayer)
	{
		// Weather is only faked in NORMAL-environment worlds; in any other environment nothing is
		// sent.
		if (player.isOnline && player.world.environment == World.Environment.NORMAL)
		{
			send(player, WrapperPlayServerChangeGameState.Reason.BEGIN_RAINING, 0f)
			send(player, WrapperPlayServerChangeGameState.Reason.RAIN_LEVEL_CHANGE, 1f)
			send(player, WrapperPlayServerChangeGameState.Reason.THUNDER_LEVEL_CHANGE, 1f)
		}
	}
	
	private fun clear(player: RbPlayer)
	{
		val world = player.world
		// Restores the real state: rain at full level if the world has a storm, otherwise
		// END_RAINING with level 0, and then thunder according to isThundering.
		if (world.hasStorm())
		{
			send(player, WrapperPlayServerChangeGameState.Reason.BEGIN_RAINING, 0f)
			send(player, WrapperPlayServerChangeGameState.Reason.RAIN_LEVEL_CHANGE, 1f)
		}
		else
		{
			send(player, WrapperPlayServerChangeGameState.Reason.END_RAINING, 0f)
			send(player, WrapperPlayServerChangeGameState.Reason.RAIN_LEVEL_CHANGE, 0f)
		}
		send(player, WrapperPlayServerChangeGameState.Reason.THUNDER_LEVEL_CHANGE, if (world.isThundering) 1f else 0f)
	}
	
	private fun flash(player: RbPlayer)
	{
		if (player.isDead)
		{
			return
		}
		if (player.world.environment == World.Environment.NORMAL)
		{
			// Picks a random point 12 to 48 blocks away in a random direction from the player.
			val angle = MathUtil.random(0.0, 360.0)
			val distance = MathUtil.random(12.0, 48.0)
			val x = player.location.x + MathUtil.rcos(angle) * distance
			val z = player.location.z + MathUtil.rsin(angle) * distance
			// Using the highest block plus one places the bolt on the surface at that column.
			val y = player.world.getHighestBlockYAt(floor(x).toInt(), floor(z).toInt()) + 1.0
			// The bolt is spawned only on this client, with a fresh entity id and UUID, so no
			// server-side entity exists.
			player.sendPacket(WrapperPlayServerSpawnEntity(
				SpigotReflectionUtil.generateEntityId(), UUID.randomUUID(), EntityTypes.LIGHTNING_BOLT,
				Location(x, y, z, 0f, 0f),
				0f, 0, Vector3d.zero()
			))
		}
	}
	
	override fun onPacketSend(event: PacketSendEvent)
	{
		// Packets for a user with no UUID yet are ignored.
		val player = event.user.uuid ?: return
		if (!hasPlayer(player))
		{
			return
		}
		if (event.packetType == PacketType.Play.Server.RESPAWN)
		{
			// Waits 2 ticks and checks tracking again, because the player may have been removed or
			// gone offline in between.
			Main.runTaskLater({
				Bukkit.getPlayer(player)?.let { if (hasPlayer(player)) brew(it.rb) }
			}, 2L)
		}
		else if (event.packetType == PacketType.Play.Server.CHANGE_GAME_STATE)
		{
			// Block the server's real weather updates so they don't override the fake storm
			when (WrapperPlayServerChangeGameState(event).reason)
			{
				WrapperPlayServerChangeGameState.Reason.BEGIN_RAINING,
				WrapperPlayServerChangeGameState.Reason.END_RAINING,
				WrapperPlayServerChangeGameState.Reason.RAIN_LEVEL_CHANGE,
				WrapperPlayServerChangeGameState.Reason.THUNDER_LEVEL_CHANGE ->
					event.isCancelled = true
				else -> {}
			}
		}
	}
}
