/*
 * Exposes a list of players as a read-only list whose size and indexing delegate to it.
 */
package sn.inpr.ragebaitinator.command.def

import sn.inpr.ragebaitinator.type.RbPlayer

class Targets(private val players: List<RbPlayer>) : AbstractList<RbPlayer>() {
    override val size get() = players.size
    
    override fun get(index: Int) = players[index]
}
