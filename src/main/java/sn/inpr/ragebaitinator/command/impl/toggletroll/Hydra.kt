/*
 * Makes each spawnable entity killed by a player with this troll on come back as two. The death
 * handler snapshots the entity, then one tick later spawns two of its type where it died and
 * restores the snapshot onto each. The copies are ordinary mobs, so killing them splits them
 * again: one kill gives two, and killing both gives four.
 */
package sn.inpr.ragebaitinator.command.impl.toggletroll

import org.bukkit.Material
import org.bukkit.command.CommandSender
import org.bukkit.event.entity.EntityDeathEvent

import sn.inpr.ragebaitinator.Main
import sn.inpr.ragebaitinator.command.def.Args
import sn.inpr.ragebaitinator.command.def.BaseToggleTroll
import sn.inpr.ragebaitinator.command.def.CommandInfo
import sn.inpr.ragebaitinator.listeners.EntityDeathSubscriber
import sn.inpr.ragebaitinator.type.EntitySnapshot
import sn.inpr.ragebaitinator.type.RbPlayer

@CommandInfo(
    name = "hydra",
    description = "Hail Hydra!",
    category = CommandInfo.Category.HAZARDS,
    icon = Material.DRAGON_HEAD,
    attributes = [CommandInfo.Attribute.LOGOUT],
)
class Hydra : BaseToggleTroll(), EntityDeathSubscriber {
    override fun init(
        sender: CommandSender,
        target: RbPlayer,
        args: Args,
    ): String =
        placeholdersOr(
                "init",
                "%prefix% %c2%Any mob %c1%%player% %c2%kills shalt now split into two",
                target,
            ).toString()

    override fun deinit(
        sender: CommandSender,
        target: RbPlayer,
    ): String =
        placeholdersOr(
                "deinit",
                "%prefix% %c2%Any mob %c1%%player% %c2%kills shalt no longer split into two",
                target,
            ).toString()

    override fun onEntityDeath(event: EntityDeathEvent) {
        // killer is the player credited with the kill, so only kills by a troll target go further.
        if (!hasPlayer(event.entity.killer)) return
        // A killed player can't be spawned again as a copy.
        if (!event.entityType.isSpawnable) return
        // State and position are captured now, while the dying entity still holds them, and reused
        // for both copies.
        val snapshot = EntitySnapshot(event.entity)
        val location = event.entity.location
        val type = event.entityType
        Main.runTaskLater({
            repeat(2) {
                val entity = event.entity.world.spawnEntity(location, type)
                snapshot.restoreOn(entity)
            }
        }, 1)
    }
}
