/*
 * Helpers for a player-trolling plugin. They turn selector strings into online players, list which
 * toggle trolls a player has on, build named player-head items, detect elytra firework boosts, and
 * fake damage by lowering health and sending hurt packets. Most functions read the shared
 * toggle-troll list in CommandManager and branch on the server version reported by PacketEvents,
 * looking up material names by reflection before 1.13. The tab-completion and parsing functions
 * share the prefix constants, so a prefix offered as a suggestion is the same one the parser
 * accepts.
 */
package sn.inpr.ragebaitinator.utility

import com.github.retrooper.packetevents.PacketEvents
import com.github.retrooper.packetevents.manager.server.ServerVersion
import com.github.retrooper.packetevents.protocol.world.damagetype.DamageTypes
import com.github.retrooper.packetevents.wrapper.play.server.WrapperPlayServerDamageEvent
import com.github.retrooper.packetevents.wrapper.play.server.WrapperPlayServerEntityAnimation
import com.github.retrooper.packetevents.wrapper.play.server.WrapperPlayServerEntityStatus
import org.bukkit.Bukkit
import org.bukkit.Material
import org.bukkit.OfflinePlayer
import org.bukkit.entity.Player
import org.bukkit.event.block.Action
import org.bukkit.event.player.PlayerInteractEvent
import org.bukkit.inventory.ItemStack
import org.bukkit.inventory.meta.SkullMeta
import org.bukkit.permissions.Permissible
import org.bukkit.profile.PlayerProfile
import sn.inpr.ragebaitinator.Log
import sn.inpr.ragebaitinator.command.CommandManager
import sn.inpr.ragebaitinator.command.def.BaseToggleTroll
import sn.inpr.ragebaitinator.type.RbPlayer
import sn.inpr.ragebaitinator.type.rb
import sn.inpr.ragebaitinator.type.rbPlayers
import sn.inpr.ragebaitinator.type.sendPacket

object PlayerUtil {

    /**
     * Prefixes of selector tokens; the text after the prefix is the argument, as in "radius=10".
     */
    private const val TROLL = "troll="
    private const val RANDOM = "random="
    private const val RADIUS = "radius="
    private const val WORLD = "world="

    const val MAX_POSSIBLE_DAMAGE = 1.7014117331926443E38

    fun Player.inVoid(offset: Double = 0.0): Boolean {
        return rb.isInVoid(offset)
    }

    fun getEnabledTrolls(player: Player): List<String> {
        return getEnabledTrolls(player.rb)
    }

    /**
     * Collects the info name of each toggle troll whose hasPlayer is true for this player, in the
     * order of CommandManager.toggleTrolls; the list is empty when none are on.
     */
    fun getEnabledTrolls(player: RbPlayer): List<String> {
        val enabled = mutableListOf<String>()
        CommandManager.toggleTrolls.forEach { cmd ->
            cmd.info.run {
                if (cmd.hasPlayer(player)) enabled.add(name)
            }
        }
        return enabled
    }

    /**
     * The profile is used only when a player with exactly this name is online; otherwise head gets
     * null and falls back on the name.
     */
    fun getHead(name: String): ItemStack = head(name, Bukkit.getPlayerExact(name)?.playerProfile)

    fun getHead(player: OfflinePlayer): ItemStack {
        // An offline player whose name is unknown gets a barrier item instead of a head.
        val name = player.name ?: return ItemStack(Material.BARRIER)
        return head(name, (player as? Player)?.playerProfile)
    }

    private fun head(name: String, profile: PlayerProfile?): ItemStack {
        // Before 1.13 a player head is SKULL_ITEM with data value 3; if that material can't be
        // resolved, a barrier is returned.
        val item = if (PacketEvents.getAPI().serverManager.version.isOlderThan(ServerVersion.V_1_13)) {
            ItemStack(Reflection.getMaterial("SKULL_ITEM") ?: return ItemStack(Material.BARRIER), 1, 3)
        } else {
            ItemStack(Material.PLAYER_HEAD, 1)
        }
        runCatching {
            val meta = item.itemMeta as SkullMeta
            meta.setDisplayName("§f$name")

            // A known profile sets the skin directly. Without one, the owner name is set only in
            // online mode, and otherwise the head keeps the default skin.
            if (profile != null) {
                meta.ownerProfile = profile
            } else if (Bukkit.getOnlineMode()) {
                meta.owner = name
            }
            item.itemMeta = meta
        }.onFailure {
            Log.info("&cCouldn't get the skin for the head of $name, using the default one: $it")
            item.itemMeta = (item.itemMeta as SkullMeta).apply {
                setDisplayName("§f$name")
            }
        }
        return item
    }

    fun PlayerInteractEvent.isFireworkBoost(): Boolean {
        // A boost counts only while gliding and right-clicking air with a firework rocket in hand;
        // before 1.13 the material is looked up as FIREWORK, and a missing material gives false.
        if (!player.isGliding || action != Action.RIGHT_CLICK_AIR) return false

        val fireworkMaterial = if (PacketEvents.getAPI().serverManager.version.isOlderThan(ServerVersion.V_1_13)) {
            Reflection.getMaterial("FIREWORK") ?: return false
        } else {
            Material.FIREWORK_ROCKET
        }

        return item?.type == fireworkMaterial
    }

    /**
     * Online names and the fixed selectors are always listed. World names or troll names are added
     * only once the typed text starts with the matching prefix, ignoring case, e.g. "WORLD=" adds
     * "world=<name>" for each loaded world.
     */
    fun targetSuggestions(typed: String = ""): List<String> = buildList {
        addAll(Bukkit.getOnlinePlayers().map(Player::getName))
        addAll(listOf("@a", "@e", "@r", "@s", "trolled", "$TROLL", "$RANDOM", "$RADIUS", "$WORLD"))
        if (typed.startsWith(WORLD, true)) {
            addAll(Bukkit.getWorlds().map { "$WORLD${it.name}" })
        }
        if (typed.startsWith(TROLL, true)) {
            addAll(CommandManager.toggleTrolls.map { "$TROLL${it.info.name}" })
        }
    }

    fun targetPlayers(input: String, source: Permissible? = null): List<Player> {
        val players = Bukkit.getOnlinePlayers()

        val blacklist = input.split(',')
            .filter { it.length > 1 && it.startsWith('-') }
            .flatMap { targetPlayers(it.removePrefix("-"), source) }
            .mapTo(mutableSetOf(), Player::getUniqueId)

        // A lone "-" is not an exclusion; it falls through to a plain name lookup.
        return input.split(',')
            .filter { it.length <= 1 || !it.startsWith('-') }
            .flatMap {
                when {
                    it.equals("trolled", true) -> players.filter { p -> CommandManager.toggleTrolls.any { c -> c.hasPlayer(p) } }
                    // Unlike "trolled", this prefix is case-sensitive; an unknown name or a
                    // command that isn't a BaseToggleTroll yields nobody.
                    it.startsWith(TROLL) -> {
                        val command = CommandManager.getCommand(it.removePrefix(TROLL)) as? BaseToggleTroll
                            ?: return@flatMap emptyList<Player>()
                        players.filter { p -> command.hasPlayer(p) }
                    }
                    it.equals("@s", true) || it.equals("!", true) -> listOfNotNull(source as? Player)
                    it.equals("@e", true) || it.equals("**", true) -> players
                    // "@a" and "*" leave out the source, whereas "@e" and "**" include it.
                    it.equals("@a", true) || it.equals("*", true) -> players.filter { p -> p != source }
                    it.equals("@r", true) || it.equals("?", true) -> listOfNotNull(players.randomOrNull())
                    it.startsWith(RANDOM) -> {
                        // A non-numeric or non-positive count yields nobody; a count above the
                        // number online yields everyone in shuffled order.
                        val count = it.removePrefix(RANDOM).toIntOrNull() ?: 0
                        if (count <= 0) return@flatMap emptyList<Player>()
                        players.shuffled().take(count)
                    }
                    it.startsWith(WORLD) -> {
                        val worldName = it.removePrefix(WORLD)
                        players.filter { p -> p != source && p.world.name.equals(worldName, true) }
                    }
                    it.startsWith(RADIUS) -> {
                        // This needs a player source. An unparsable radius becomes 0, so only
                        // players at the exact same location match, and the source itself is
                        // always excluded.
                        val radius = it.removePrefix(RADIUS).toIntOrNull() ?: 0
                        if (source !is Player) return@flatMap emptyList<Player>()
                        players.filter { p -> p != source && p.world == source.world && p.location.distance(source.location) <= radius }
                    }
                    else -> listOfNotNull(Bukkit.getPlayer(it))
                }
            }
            .filter { it.uniqueId !in blacklist }
            .distinctBy(Player::getUniqueId)
    }

    /**
     * Skips offline or already dead players. Real health is lowered and clamped at zero, and fatal
     * is true when the damage reaches the remaining health, e.g. health 5 and damage 7 give health
     * 0 and fatal. With local set, packets go only to the damaged player; otherwise they go to the
     * rbPlayers of the player's world.
     */
    fun packetDamage(rbPlayer: RbPlayer, damage: Double, local: Boolean = false) {
        val player = rbPlayer.bukkit ?: return
        if (player.health <= 0) {
            return
        }

        val fatal = player.health - damage <= 0
        player.health = (player.health - damage).coerceAtLeast(0.0)
        // 1.19.4 and newer have a dedicated damage event packet
        if (PacketEvents.getAPI().serverManager.version.isNewerThanOrEquals(ServerVersion.V_1_19_4)) {
            // The event is sent with the fall damage type.
            val damageEventPacket = WrapperPlayServerDamageEvent(player.entityId, DamageTypes.FALL, 0, 0, null)
            if (local) {
                rbPlayer.sendPacket(damageEventPacket)
            } else {
                player.world.rbPlayers.sendPacket(damageEventPacket)
            }
        } else if (local) {
            // Older servers get the HURT animation together with entity status 2; the two packets
            // are sent in opposite order for local and world sends.
            rbPlayer.sendPacket(
                    WrapperPlayServerEntityAnimation(player.entityId, WrapperPlayServerEntityAnimation.EntityAnimationType.HURT),
                    WrapperPlayServerEntityStatus(player.entityId, 2)
            )
        } else {
            player.world.rbPlayers.sendPacket(
                    WrapperPlayServerEntityStatus(player.entityId, 2),
                    WrapperPlayServerEntityAnimation(player.entityId, WrapperPlayServerEntityAnimation.EntityAnimationType.HURT)
            )
        }
        // Everyone except the damaged player hears the hurt or death sound
        if (!local) {
            // Skips the damaged player by UUID and plays the sound at their location, using death
            // when fatal and hurt otherwise.
            Bukkit.getOnlinePlayers().forEach {
                if (it.uniqueId != rbPlayer.uuid) {
                    it.playSound(player.location, "entity.player.${if (fatal) "death" else "hurt"}", 1f, 1f)
                }
            }
        }
    }
}
