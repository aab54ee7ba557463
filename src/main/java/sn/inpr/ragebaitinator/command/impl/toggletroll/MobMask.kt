/*
 * Rewrites outgoing entity packets so that one player sees every mob as a single chosen mob type,
 * while nobody else's view changes. init resolves the type and stores it on the target together
 * with a fresh set of masked entity ids. It then re-sends nearby mobs so their spawn packets pass
 * through onPacketSend. onPacketSend swaps the type in spawn packets and records the id, trims
 * metadata for recorded ids, and forgets ids when they are destroyed. Removal deletes the mask and
 * re-sends the mobs, so they arrive unchanged.
 */
package sn.inpr.ragebaitinator.command.impl.toggletroll

import com.github.retrooper.packetevents.event.PacketSendEvent
import com.github.retrooper.packetevents.protocol.entity.type.EntityType
import com.github.retrooper.packetevents.protocol.packettype.PacketType
import com.github.retrooper.packetevents.wrapper.play.server.WrapperPlayServerDestroyEntities
import com.github.retrooper.packetevents.wrapper.play.server.WrapperPlayServerEntityMetadata
import com.github.retrooper.packetevents.wrapper.play.server.WrapperPlayServerSpawnEntity
import java.util.concurrent.ConcurrentHashMap
import org.bukkit.Material
import org.bukkit.command.CommandSender
import org.bukkit.entity.Mob
import sn.inpr.ragebaitinator.command.def.Args
import sn.inpr.ragebaitinator.command.def.CommandInfo
import sn.inpr.ragebaitinator.command.def.RemoveReason
import sn.inpr.ragebaitinator.command.def.common.BaseMobTroll
import sn.inpr.ragebaitinator.listeners.PacketEventSendSubscriber
import sn.inpr.ragebaitinator.type.RbPlayer

@CommandInfo(
    name = "mobmask",
    description = "Everything is a creeper! Every mob looks like another kind of mob to a player. Nobody else sees it.",
    category = CommandInfo.Category.ILLUSIONS,
    icon = Material.ZOMBIE_HEAD,
    attributes = [ CommandInfo.Attribute.LOGOUT ]
)
class MobMask : BaseMobTroll(), PacketEventSendSubscriber {
    private val type = mobParam("Type", "The mob that every other mob looks like.")

    override val syntax = withTarget(type)

    override fun init(sender: CommandSender, target: RbPlayer, args: Args): String {
        val name = sanitize(args[type])
        // The name must resolve to an entity type that is a mob; otherwise an error message is
        // returned and nothing is stored on the target.
        val mask = resolve(name)?.takeIf { isMob(it) }
            ?: return errPlaceholdersOr("invalidMob", "%prefix% &c'%name%' is not a valid mob.", target)
                .put("name", name)
                .toString()

        setField(target, "mask", mask)
        // A new concurrent set on each init, written here and from packet send handling, so ids
        // left from an earlier session are dropped.
        setField(target, "masked", ConcurrentHashMap.newKeySet<Int>())

        // Mobs the client already has were spawned unmasked; hiding and showing them makes new
        // spawn packets go out, and the handler rewrites those.
        resend(target)

        return placeholdersOr("init", "%prefix% %c1%%player% %c2%now sees every mob as a %c1%%mask%", target)
            .put("mask", name)
            .toString()
    }

    override fun deinit(sender: CommandSender, target: RbPlayer): String {
        return placeholdersOr("deinit", "%prefix% %c1%%player% %c2%can tell the mobs apart again", target)
            .toString()
    }

    override fun onRemovePlayer(player: RbPlayer, reason: RemoveReason) {
        // Hiding and showing the mobs again makes the client receive fresh spawn packets, unmasked
        // once the mask is gone. This is skipped on logout, since there is no client left to update.
        removeField(player, "mask")
        // With the mask field gone, onPacketSend returns before touching the masked set, so the
        // re-sent spawns keep their real types.
        if (player.isOnline && reason != RemoveReason.LOGOUT)
            resend(player)
    }

    override fun onPacketSend(event: PacketSendEvent) {
        // Cheap exit while nobody has this troll active.
        if (players.isEmpty()) return

        if (event.packetType !in arrayOf(
            PacketType.Play.Server.SPAWN_ENTITY,
            PacketType.Play.Server.ENTITY_METADATA,
            PacketType.Play.Server.DESTROY_ENTITIES)
        ) return

        // The receiver is the client getting the packet, so only that player's view of the mobs is
        // altered.
        val receiver = event.user.uuid?.let { RbPlayer(it) } ?: return
        val mask = rawField(receiver, "mask") as EntityType? ?: return
        @Suppress("UNCHECKED_CAST")
        val masked = rawField(receiver, "masked") as MutableSet<Int>? ?: return

        if (event.packetType == PacketType.Play.Server.SPAWN_ENTITY) {
            val spawn = WrapperPlayServerSpawnEntity(event)
            // Players, items and mobs already of the mask type are left unrecorded, so their
            // metadata is not trimmed later.
            if (spawn.entityType == mask || !isMob(spawn.entityType)) return

            masked += spawn.entityId
            spawn.entityType = mask
            return
        }

        if (event.packetType == PacketType.Play.Server.ENTITY_METADATA) {
            val meta = WrapperPlayServerEntityMetadata(event)
            // Metadata for entities that were never masked passes through untouched.
            if (meta.entityId !in masked) return

            // Keep only the metadata entries shared by all mobs
            meta.entityMetadata = meta.entityMetadata.filter { it.index <= LAST_SHARED_INDEX }
            return
        }

        // Destroyed ids are removed so the set only holds entities that client still has spawned.
        WrapperPlayServerDestroyEntities(event).entityIds.forEach { masked -= it }
    }

    private fun resend(player: RbPlayer) {
        // Only mobs within 80 blocks are re-sent; mobs farther away get masked when they next
        // spawn for the client.
        player.nearbyEntities(80.0)
            .filterIsInstance<Mob>()
            .forEach { mob ->
                player.hideEntity(mob)
                player.showEntity(mob)
            }
    }
}
