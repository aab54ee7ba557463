/*
 * A pending chat prompt: the menu to reopen, the prompted field, suggested values, a rejection
 * check returning a message, and an accept callback.
 */
package sn.inpr.ragebaitinator.gui

import org.bukkit.entity.Player
import sn.inpr.ragebaitinator.gui.def.Menu
import sn.inpr.ragebaitinator.type.Placeholders

data class ChatInput(
    val menu: Menu,
    val field: String,
    val values: List<String> = emptyList(),
    val rejection: (String, Player) -> Placeholders? = { _, _ -> null },
    val accept: (String) -> Unit,
)
