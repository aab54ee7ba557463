package sn.inpr.ragebaitinator.command.def

import sn.inpr.ragebaitinator.type.RbPlayer

/**
 * Used to represent limits placed on what players certain commands can be used on.
 * Basically if any predicate is true it doesn't allow execution and prints the reason.
 */
class Conditions {

    private val _list = mutableListOf<Condition>()
    val list get() = _list

    /**
     * Returns this for chaining; the order of put calls decides which failure is reported first.
     */
    fun put(humanReadable: String, key: String, predicate: Boolean): Conditions {
        _list.add(Condition(humanReadable, key, predicate))
        return this
    }

    /**
     * Health of zero or below counts as dead.
     */
    fun notDead(player: RbPlayer) = put("This player must not be dead.", "dead", player.health <= 0)
    /**
     * Default threshold of -2.0 is passed to isInVoid.
     */
    fun notInVoid(player: RbPlayer, threshold: Double = -2.0) = put("This player must not be in void.", "inVoid", player.isInVoid(threshold))
}
