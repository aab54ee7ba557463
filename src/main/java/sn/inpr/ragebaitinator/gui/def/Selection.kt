package sn.inpr.ragebaitinator.gui.def

import org.bukkit.Bukkit
import org.bukkit.entity.Player
import sn.inpr.ragebaitinator.gui.GuiText

/**
 * The selected player or players, by name.
 *
 * Players are reread from the server every time they're needed, so the selection
 * holds no reference that goes stale when someone leaves.
 */
class Selection(
    /** The names, in the order they were picked. */
    val names: List<String>
) {
    /**
     * Only the name is kept, so the selection follows that name rather than this Player object.
     */
    constructor(player: Player) : this(listOf(player.name))

    /** The players that are still here. */
    val players: List<Player>
        get() = names.mapNotNull { Bukkit.getPlayerExact(it) }

    /**
     * True when none of the selected players is on the server.
     */
    val isGone: Boolean
        get() = players.isEmpty()

    /**
     * Counts picked names, not online players, so it stays true after some of them leave.
     */
    val isMany: Boolean
        get() = names.size > 1

    /** What to call the selection: the single name, or a count. */
    val label: String
        get() = if (names.size == 1) names.first()
            else GuiText.text("gui.selection.many", "count" to "${names.size}")

    /** The online players' names, comma-separated. */
    val argument: String
        get() = players.joinToString(",") { it.name }
}
