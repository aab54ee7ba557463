/*
 * Declares a hook that maps a player to an entity, or to null.
 */
package sn.inpr.ragebaitinator.command.def

import org.bukkit.entity.Entity

import sn.inpr.ragebaitinator.type.RbPlayer

interface TransformsPlayer {
    fun transformation(player: RbPlayer): Entity?
}
