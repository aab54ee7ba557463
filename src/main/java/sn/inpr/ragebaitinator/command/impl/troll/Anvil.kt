/*
 * Drops an anvil on a target player from twelve blocks above, holds them in place while it falls,
 * and hits them with maximum damage. The anvils map links each spawned falling block to its
 * victim. init adds an entry, and thwomp removes it before dealing damage. Both the block-landing
 * event and a 25-tick scheduled task call thwomp, so whichever comes first deals the damage and
 * the other finds no entry. The move listener freezes anyone still in the map, and getConditions
 * refuses a second anvil or a blocked column.
 */
package sn.inpr.ragebaitinator.command.impl.troll

import org.bukkit.Bukkit
import org.bukkit.Material
import org.bukkit.Sound
import org.bukkit.command.CommandSender
import org.bukkit.entity.FallingBlock
import org.bukkit.event.entity.EntityChangeBlockEvent
import org.bukkit.event.player.PlayerMoveEvent
import org.bukkit.material.MaterialData

import sn.inpr.ragebaitinator.Main
import sn.inpr.ragebaitinator.command.def.Args
import sn.inpr.ragebaitinator.command.def.BaseTroll
import sn.inpr.ragebaitinator.command.def.CommandInfo
import sn.inpr.ragebaitinator.command.def.Conditions
import sn.inpr.ragebaitinator.listeners.EntityChangeBlockSubscriber
import sn.inpr.ragebaitinator.listeners.PlayerMoveSubscriber
import sn.inpr.ragebaitinator.type.RbPlayer
import sn.inpr.ragebaitinator.type.rb
import sn.inpr.ragebaitinator.utility.LocationUtil
import sn.inpr.ragebaitinator.utility.PlayerUtil

@CommandInfo(name = "anvil", description = "X marks the spot.", category = CommandInfo.Category.HAZARDS, icon = Material.ANVIL)
class Anvil : BaseTroll(), PlayerMoveSubscriber, EntityChangeBlockSubscriber {
    /**
     * Keyed by falling-block entity; a player appears as a value for as long as an anvil is
     * pending on them.
     */
    private val anvils = mutableMapOf<FallingBlock, RbPlayer>()

    fun pathObstructed(target: RbPlayer): Boolean {
        // off the main thread, treat an unloaded chunk as obstructed instead of touching it
        if (!Bukkit.isPrimaryThread()) {
            if (!target.location.chunk.isLoaded) return true
        }

        val anvilLocation = target.location.clone().add(0.0, 12.0, 0.0)

        // The same height as the target's own position, where the downward scan stops.
        val yFinish = anvilLocation.y - 12

        // trace the anvil's path downward
        for (y in anvilLocation.y.toInt() downTo yFinish.toInt()) {
            // if a solid block is in the way, return true because the path is obstructed (so we must not allow this command to run.)
            if (anvilLocation.block.type.isSolid) return true
            // Each pass checks the block at the height set by the previous pass; for a target at y
            // 64.0 the checked heights run 76, 76, 75 … down to 65.
            anvilLocation.y = y.toDouble()
        }

        // return false, as the coast is clear, and the thwomp must commence.
        return false
    }

    override fun getConditions(target: RbPlayer) = Conditions().notDead(target)
        .notInVoid(target)
        .put("An anvil must not already be falling on this player.", "anvilExists", anvils.containsValue(target))
        .put("The anvil's path must not be obstructed.", "pathObstructed", pathObstructed(target))

    fun thwomp(anvil: FallingBlock) {
        // Returns early when the block was already handled or was never spawned here, so the
        // second trigger of the same anvil does nothing.
        val target = anvils.remove(anvil) ?: return

        anvil.location.world?.playSound(anvil.location, Sound.BLOCK_ANVIL_LAND, 1f, 1f)

        target.damage(PlayerUtil.MAX_POSSIBLE_DAMAGE, anvil)
        anvil.remove()
    }

    override fun init(sender: CommandSender, target: RbPlayer, args: Args): String {
        val anvilLocation = LocationUtil.blockify(target.location.clone().add(0.0, 12.0, 0.0), true)

        val anvil = target.world.getBlockAt(anvilLocation).world.spawnFallingBlock(anvilLocation, MaterialData(Material.ANVIL))

        // teleport the target in place
        target.teleport(target.location)

        anvils[anvil] = target
        // Fallback so the damage still happens if no change-block event arrives for this anvil.
        Main.runTaskLater({ thwomp(anvil) }, 25)

        return placeholdersOr("init", "%prefix% %c2%Dropped an anvil on %c1%%player%", target).toString()
    }

    /**
     * Location.distance compares only coordinates, so turning the head (distance 0) is allowed; a
     * null destination counts as no movement.
     */
    override fun onPlayerMove(event: PlayerMoveEvent) = event.cancelIf(anvils.containsValue(event.player.rb)
            && (event.from.distance(event.to ?: event.from) > 0))

    override fun onEntityChangeBlock(event: EntityChangeBlockEvent) {
        thwomp((event.entity as? FallingBlock) ?: return)
    }

    override fun onDisable() {
        // Removes pending anvils so none land or deal damage after the command is disabled.
        anvils.keys.forEach { it.remove() }
        anvils.clear()
    }
}
