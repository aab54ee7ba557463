/*
 * Spawns a chosen mob at a location and sets a tracked player as its target. addFields validates
 * and stores the type, and peekaboo reads it back later inside a Main task.
 */
package sn.inpr.ragebaitinator.command.def.common

import com.github.retrooper.packetevents.protocol.entity.type.EntityType

import org.bukkit.Location
import org.bukkit.entity.Creature
import org.bukkit.entity.Player

import sn.inpr.ragebaitinator.Main
import sn.inpr.ragebaitinator.type.RbPlayer
import sn.inpr.ragebaitinator.type.rb

abstract class BaseSpawnMobTroll : BaseMobTroll() {
    
    fun addFields(target: RbPlayer, type: String, persistent: Boolean): String? {
        // Returns the formatted message for an unknown mob, or null on success, so callers treat
        // any string as failure.
        val type = resolve(type) ?: return errPlaceholdersOr("invalidMob", "%prefix% &c'%type%' is not a valid mob.", target).put("type", type).toString()
        setField(target, "type", type)
        if (persistent) addFlag(target, "persistent")
        return null
    }
    
    fun peekaboo(player: RbPlayer, location: Location) {
        if (!hasPlayer(player)) return
        Main.runTask {
            getField<EntityType>(player, "type")?.let {
                (location.world?.spawnEntity(location, org.bukkit.entity.EntityType.valueOf(it.name.key.uppercase())) as? Creature)
                    ?.target = player.bukkit
            }
            // Removal here runs inside the task, after the spawn.
            if (!hasFlag(player, "persistent")) removePlayer(player)
        }
    }
    
    fun peekaboo(player: Player, location: Location) = peekaboo(player.rb, location)
}
