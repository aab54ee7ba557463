/*
 * Turns a target player into a dropped potato item. init spawns an invulnerable, unpickupable item
 * at the player, saves a snapshot, hides the player's body from others, fakes spectator mode and
 * points the player's camera at the item. The item and snapshot are stored as one pair under the
 * "potato" field, which every handler reads. A task running every 2 ticks pulls the real player
 * back to the item, and teleports move or respawn the item. Packet listeners drop the player's
 * movement and action packets and rewrite outgoing game-mode data to spectator, while
 * onRemovePlayer takes the field, restores the snapshot and undoes the camera and visibility
 * changes.
 */
package sn.inpr.ragebaitinator.command.impl.toggletroll

import com.github.retrooper.packetevents.PacketEvents
import com.github.retrooper.packetevents.event.PacketReceiveEvent
import com.github.retrooper.packetevents.event.PacketSendEvent
import com.github.retrooper.packetevents.manager.server.ServerVersion
import com.github.retrooper.packetevents.protocol.packettype.PacketType
import com.github.retrooper.packetevents.protocol.player.GameMode
import com.github.retrooper.packetevents.protocol.player.UserProfile
import com.github.retrooper.packetevents.wrapper.play.client.WrapperPlayClientPlayerFlying
import com.github.retrooper.packetevents.wrapper.play.server.WrapperPlayServerCamera
import com.github.retrooper.packetevents.wrapper.play.server.WrapperPlayServerChangeGameState
import com.github.retrooper.packetevents.wrapper.play.server.WrapperPlayServerDestroyEntities
import com.github.retrooper.packetevents.wrapper.play.server.WrapperPlayServerPlayerInfo
import com.github.retrooper.packetevents.wrapper.play.server.WrapperPlayServerPlayerInfoUpdate
import com.github.retrooper.packetevents.wrapper.play.server.WrapperPlayServerRespawn
import com.github.retrooper.packetevents.wrapper.play.server.WrapperPlayServerSpawnEntity
import com.github.retrooper.packetevents.wrapper.play.server.WrapperPlayServerSpawnPlayer

import kotlin.math.abs

import org.bukkit.Bukkit
import org.bukkit.Location
import org.bukkit.Material
import org.bukkit.command.CommandSender
import org.bukkit.entity.Entity
import org.bukkit.entity.Item
import org.bukkit.event.entity.EntityDamageEvent
import org.bukkit.event.entity.EntityPickupItemEvent
import org.bukkit.event.player.PlayerInteractEvent
import org.bukkit.event.player.PlayerTeleportEvent
import org.bukkit.inventory.ItemStack
import org.bukkit.util.Vector

import sn.inpr.ragebaitinator.Main
import sn.inpr.ragebaitinator.command.def.Args
import sn.inpr.ragebaitinator.command.def.BaseToggleTroll
import sn.inpr.ragebaitinator.command.def.CommandInfo
import sn.inpr.ragebaitinator.command.def.RemoveReason
import sn.inpr.ragebaitinator.command.def.TransformsPlayer
import sn.inpr.ragebaitinator.listeners.EntityDamageSubscriber
import sn.inpr.ragebaitinator.listeners.EntityPickupItemSubscriber
import sn.inpr.ragebaitinator.listeners.PacketEventReceiveSubscriber
import sn.inpr.ragebaitinator.listeners.PacketEventSendSubscriber
import sn.inpr.ragebaitinator.listeners.PlayerInteractSubscriber
import sn.inpr.ragebaitinator.listeners.PlayerTeleportMonitorSubscriber
import sn.inpr.ragebaitinator.type.PlayerSnapshot
import sn.inpr.ragebaitinator.type.RbPlayer
import sn.inpr.ragebaitinator.type.rb
import sn.inpr.ragebaitinator.type.sendPacket
import sn.inpr.ragebaitinator.utility.LocationUtil
import sn.inpr.ragebaitinator.utility.Reflection

@CommandInfo(
	name = "potato",
	description = "Oh hi, how are you holding up? Because I'M A POTATO.",
	category = CommandInfo.Category.ILLUSIONS,
	icon = Material.POTATO,
	attributes = [CommandInfo.Attribute.DEATH, CommandInfo.Attribute.LOGOUT]
)
class Potato : BaseToggleTroll(),
	PlayerTeleportMonitorSubscriber,
	PlayerInteractSubscriber,
	EntityDamageSubscriber,
	EntityPickupItemSubscriber,
	PacketEventReceiveSubscriber,
	PacketEventSendSubscriber, TransformsPlayer {
	companion object {
		/**
		 * Before 1.13 the item is looked up by its legacy name through reflection, and
		 * Material.POTATO is used if that lookup returns null.
		 */
		val potatoMaterial: Material =
			if (PacketEvents.getAPI().serverManager.version.isOlderThan(ServerVersion.V_1_13)) {
				Reflection.getMaterial("POTATO_ITEM") ?: Material.POTATO
			} else {
				Material.POTATO
			}
	}

	/**
	 * A despawned or removed item yields null, so only a live potato counts as the transformation.
	 */
	override fun transformation(player: RbPlayer): Entity? =
		getField<Pair<Item, PlayerSnapshot>>(player, "potato")?.first?.takeIf { it.isValid }

	private fun spawnPotato(at: Location, velocity: Vector): Item {
		@Suppress("DEPRECATION")
		return at.world!!.dropItemNaturally(at, ItemStack(potatoMaterial)).apply {
			// Nothing can collect the item with this delay; the timer task also sets it again on
			// every run.
			pickupDelay = Int.MAX_VALUE
			isInvulnerable = true
			this.velocity = velocity
			customName = "Potahtoe"
		}
	}

	/**
	 * Keeps the stored snapshot and swaps in a fresh item, then points the camera at it. Nothing
	 * happens if the world is null, if the player was already removed (no field), or if y is more
	 * than 64 below the world minimum (a minimum of -64 means anything under -128 is skipped).
	 */
	private fun RbPlayer.respawnPotato(at: Location) {
		val world = at.world ?: return

		val absoluteMinHeight = world.minHeight - 64

		if (at.y < absoluteMinHeight) return

		val snapshot = getField<Pair<Item, PlayerSnapshot>>(this, "potato")?.second ?: return

		val potato = spawnPotato(at, Vector())

		setField(this, "potato", potato to snapshot)

		sendPacket(WrapperPlayServerCamera(potato.entityId))
	}

	/**
	 * Makes the client believe it is in the given mode while the server keeps the real one: a
	 * tab-list game-mode entry for the player itself plus a change-game-state packet. From 1.19.3
	 * on the info-update packet is used, and the older player-info packet before that.
	 * onPacketSend cancels CHANGE_GAME_MODE state packets for held players, which is why these go
	 * through sendPacketSilently.
	 */
	private fun RbPlayer.sendFakeGameMode(gameMode: GameMode) {
		val api = PacketEvents.getAPI()

		// An offline player (null bukkit) gets nothing.
		bukkit?.let {
			val latency = api.playerManager.getPing(it)

			val profile = UserProfile(uuid, name)

			@Suppress("DEPRECATION")
			val gameModeUpdate = if (api.serverManager.version.isNewerThanOrEquals(ServerVersion.V_1_19_3)) {
				WrapperPlayServerPlayerInfoUpdate(
					WrapperPlayServerPlayerInfoUpdate.Action.UPDATE_GAME_MODE,
					WrapperPlayServerPlayerInfoUpdate.PlayerInfo(profile, true, latency, gameMode, null, null)
				)
			} else {
				WrapperPlayServerPlayerInfo(
					WrapperPlayServerPlayerInfo.Action.UPDATE_GAME_MODE,
					WrapperPlayServerPlayerInfo.PlayerData(
						null,
						profile,
						gameMode,
						latency
					)
				)
			}

			sendPacketSilently(gameModeUpdate)

			sendPacketSilently(
				WrapperPlayServerChangeGameState(
					WrapperPlayServerChangeGameState.Reason.CHANGE_GAME_MODE,
					gameMode.id.toFloat()
				)
			)
		}
	}

	override fun init(sender: CommandSender, target: RbPlayer, args: Args): String {
		// The target must be online; error throws IllegalStateException and nothing is spawned.
		val player = target.bukkit ?: error("${target.name} is not online")

		val location = player.location

		// The item takes the player's current velocity, so a running or falling player keeps
		// moving as the potato.
		val potato = spawnPotato(location, player.velocity)

		// The snapshot is taken before the inventory and effects are cleared, so onRemovePlayer
		// can give them back.
		val snapshot = PlayerSnapshot(player)

		setField(target, "potato", potato to snapshot)

		target.apply {
			clearInventory()

			clearPotionEffects()

			allowFlight = true
		}

		// Others lose sight of the body now, and onPacketSend cancels any later spawn of it.
		val destroy = WrapperPlayServerDestroyEntities(target.bodyEntityId)

		target.others.sendPacket(destroy)

		target.sendFakeGameMode(GameMode.SPECTATOR)

		target.sendPacket(
			WrapperPlayServerCamera(
				potato.entityId
			)
		)

		// Starts at once and repeats every 2 ticks.
		setTaskTimer(
			target,
			{
				// A missing field means the player was removed, so the run does nothing.
				val (item) = getField<Pair<Item, PlayerSnapshot>>(target, "potato") ?: return@setTaskTimer

				if (!item.isValid) {
					// A despawned item is recreated where the hidden player currently stands.
					target.respawnPotato(player.location)
					return@setTaskTimer
				}

				// Compare chunk columns only, height is checked separately
				val playerChunk = LocationUtil.chunkify(player.location).setY(0)
				val itemChunk = LocationUtil.chunkify(item.location).setY(0)

				val yDiff = abs(player.location.y - item.location.y)
				val diff = playerChunk.distance(itemChunk)

				// For example, item at y 70 and player at y 67.5 gives yDiff 2.5, which triggers a
				// teleport; so does any difference in chunk column.
				if (diff > 0.0 || yDiff > 2.0) player.teleport(item.location)

				item.pickupDelay = Int.MAX_VALUE
			},
			0L,
			2L
		)

		return placeholdersOr(
			"init",
			"%prefix% %c1%%player% %c2%is now living in a potato battery",
			target
		).toString()
	}

	/**
	 * Only builds the message; all cleanup lives in onRemovePlayer.
	 */
	override fun deinit(sender: CommandSender, target: RbPlayer): String {
		return placeholdersOr(
			"deinit",
			"%prefix% %c1%%player% %c2%is no longer living in a potato battery",
			target
		).toString()
	}

	override fun onRemovePlayer(player: RbPlayer, reason: RemoveReason) {
		// takeField removes the pair, so a second removal returns here and the timer and listeners
		// stop finding it.
		val removed = takeField<Pair<Item, PlayerSnapshot>>(player, "potato") ?: return

		val potato = removed.first
		val snapshot = removed.second

		snapshot.restore()

		// The location is read before remove(), which leaves the item invalid; an item that was
		// already invalid gives no teleport.
		val target = if (potato.isValid) potato.location else null
		val velocity = potato.velocity

		potato.remove()

		if (player.isOnline) {
			// Sends back the real mode, mapped by enum name, so the client leaves the fake
			// spectator state.
			player.sendFakeGameMode(
				GameMode.valueOf(player.gameMode.name)
			)

			target?.also {
				// Moves the player to the potato's last spot while keeping their own facing, and
				// hands over the item's velocity.
				val destination = it.setDirection(player.location.direction)

				player.teleport(destination)
				player.velocity = velocity
			}

			player.sendPacket(WrapperPlayServerCamera(player.bodyEntityId))
			// Re-shows the body destroyed in init to every other player.
			player.others.forEach { it.refreshPlayer(player) }
		}
	}

	override fun onPlayerTeleportMonitor(event: PlayerTeleportEvent) {
		val target = event.to ?: return

		event.player.rb.let { player ->
			val (potato) = getField<Pair<Item, PlayerSnapshot>>(player, "potato") ?: return

			if (!potato.isValid) {
				player.respawnPotato(target)
			} else if (potato.world != target.world || potato.location.distanceSquared(target) >= 1.0) {
				potato.teleport(target)
			}
		}
	}

	override fun onPlayerInteract(event: PlayerInteractEvent) {
		event.cancelIf(hasPlayer(event.player))
	}

	override fun onEntityDamage(event: EntityDamageEvent) {
		event.cancelIf(hasPlayer(event.entity))
	}

	override fun onEntityPickupItem(event: EntityPickupItemEvent) {
		// Blocks pickups of any potato item by anyone, and any pickup by a held player.
		event.cancelIf(fieldValues<Pair<Item, PlayerSnapshot>>("potato").any { it.first == event.item } || hasPlayer(event.entity))
	}

	override fun onPacketReceive(event: PacketReceiveEvent) {
		val player = event.user.uuid ?: return

		if (!hasPlayer(player)) return

		// Movement packets are dropped, so the server-side position changes only through the
		// timer's teleports.
		if (WrapperPlayClientPlayerFlying.isFlying(event.packetType)) {
			event.isCancelled = true
			return
		}

		// Every interaction the player could attempt is discarded before the server sees it.
		when (event.packetType) {
			PacketType.Play.Client.INTERACT_ENTITY,
			PacketType.Play.Client.ATTACK,
			PacketType.Play.Client.ANIMATION,
			PacketType.Play.Client.PLAYER_BLOCK_PLACEMENT,
			PacketType.Play.Client.USE_ITEM,
			PacketType.Play.Client.PLAYER_ABILITIES,
			PacketType.Play.Client.PLAYER_DIGGING,
			PacketType.Play.Client.PLAYER_INPUT,
			PacketType.Play.Client.UPDATE_SIGN,
			PacketType.Play.Client.CREATIVE_INVENTORY_ACTION,
			PacketType.Play.Client.UPDATE_STRUCTURE_BLOCK,
			PacketType.Play.Client.UPDATE_COMMAND_BLOCK,
			PacketType.Play.Client.UPDATE_COMMAND_BLOCK_MINECART,
			PacketType.Play.Client.SPECTATE,
			PacketType.Play.Client.SPECTATE_ENTITY,
			PacketType.Play.Client.ENTITY_ACTION,
			-> {
				event.isCancelled = true
				return
			}

			else -> {}
		}
	}

	override fun onPacketSend(event: PacketSendEvent) {
		val player = event.user.uuid ?: return

		// Packet sends that don't need hasPlayer

		if (event.packetType == PacketType.Play.Server.SPAWN_ENTITY) {
			// When this viewer is sent the spawn of their own potato, the camera is pointed at it
			// again on the next main-thread task, provided the player is still online and the item
			// is still valid.
			getField<Pair<Item, PlayerSnapshot>>(player, "potato")?.first?.let {
				if (WrapperPlayServerSpawnEntity(event).entityId == it.entityId) {
					Main.runTask {
						val bukkitPlayer = Bukkit.getPlayer(player) ?: return@runTask

						if (it.isValid) {
							PacketEvents.getAPI().playerManager.sendPacket(
								bukkitPlayer,
								WrapperPlayServerCamera(it.entityId)
							)
						}
					}
				}
			}
		}

		// Runs for every viewer: the spawn of any held player's body is cancelled, so bodies stay
		// hidden.
		if (event.packetType == PacketType.Play.Server.SPAWN_PLAYER) {
			val entityId = WrapperPlayServerSpawnPlayer(event).entityId

			if (players.keys.any { it.bodyEntityId == entityId }) {
				event.isCancelled = true
			}
		} else if (event.packetType == PacketType.Play.Server.SPAWN_ENTITY) {
			val entityId = WrapperPlayServerSpawnEntity(event).entityId

			if (players.keys.any { it.bodyEntityId == entityId }) {
				event.isCancelled = true
			}
		}

		// The checks below apply only to packets sent to a held player.
		if (!hasPlayer(player)) return

		when (event.packetType) {
			// Server ability updates are dropped so they cannot override the flight and mode state
			// the client was given.
			PacketType.Play.Server.PLAYER_ABILITIES -> {
				event.isCancelled = true
				return
			}

			PacketType.Play.Server.CHANGE_GAME_STATE -> {
				val eventWrapper = WrapperPlayServerChangeGameState(event)

				if ((eventWrapper.reason == WrapperPlayServerChangeGameState.Reason.CHANGE_GAME_MODE)) {
					event.isCancelled = true
					return
				}
			}

			// Only the player's own entry is forced to spectator; other entries pass unchanged.
			PacketType.Play.Server.PLAYER_INFO_UPDATE -> {
				val eventWrapper = WrapperPlayServerPlayerInfoUpdate(event)

				if (eventWrapper.actions.contains(
						WrapperPlayServerPlayerInfoUpdate.Action.UPDATE_GAME_MODE
					)
				) {
					for (data in eventWrapper.entries) {
						if (data.gameProfile?.uuid != player) continue

						data.gameMode = GameMode.SPECTATOR
					}
				}
			}

			PacketType.Play.Server.PLAYER_INFO -> {
				WrapperPlayServerPlayerInfo(event).apply {
					playerDataList.forEach {
						if (it.userProfile?.uuid != player) return@forEach

						it.gameMode = GameMode.SPECTATOR
					}
				}
			}

			// Respawning keeps the client in spectator.
			PacketType.Play.Server.RESPAWN -> {
				WrapperPlayServerRespawn(event).let {
					it.gameMode = GameMode.SPECTATOR
				}
			}
		}
	}
}
