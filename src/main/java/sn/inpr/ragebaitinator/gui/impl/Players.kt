/*
 * Builds player-head items that summarize a player's active toggle trolls, for use by the menus.
 * Each head carries an action tag made of the "player:" prefix and the exact player name, which
 * click handlers strip to find the player again.
 */
package sn.inpr.ragebaitinator.gui.impl

import org.bukkit.entity.Player
import org.bukkit.inventory.ItemStack
import sn.inpr.ragebaitinator.command.CommandManager
import sn.inpr.ragebaitinator.command.def.BaseToggleTroll
import sn.inpr.ragebaitinator.gui.GuiText
import sn.inpr.ragebaitinator.gui.def.Menu
import sn.inpr.ragebaitinator.utility.ItemUtil
import sn.inpr.ragebaitinator.utility.PlayerUtil
import sn.inpr.ragebaitinator.utility.TypeUtil

const val PLAYER = "player:"
private const val MAX_TROLL_NAMES = 12

/**
 * The result keeps the order of CommandManager.toggleTrolls, counting each troll whose hasPlayer
 * is true.
 */
fun activeTrolls(player: Player): List<BaseToggleTroll> = CommandManager.toggleTrolls.filter { it.hasPlayer(player) }

fun playerHeadItem(player: Player, selected: Boolean = false, hints: Boolean = true): ItemStack {
    val head = PlayerUtil.getHead(player)
    val meta = head.itemMeta!!
    val active = activeTrolls(player)
    // Lists only the first 12 names; e.g. 15 active trolls show 12 names and a "more" line with
    // count 3.
    val names = active.take(MAX_TROLL_NAMES)
        .joinToString(", ") { GuiText.text("gui.troll.name.enabled", "troll" to it.info.name) }
    val trolls = when {
        active.isEmpty() -> listOf(GuiText.text("gui.players.head.none"))
        // Wraps the joined names at 60 characters per lore line.
        active.size > MAX_TROLL_NAMES -> TypeUtil.splitAtLength(names, 60, "") +
            GuiText.text("gui.players.head.more", "count" to "${active.size - MAX_TROLL_NAMES}")
        else -> TypeUtil.splitAtLength(names, 60, "")
    }
    meta.setDisplayName(GuiText.text(if (selected) "gui.players.head.selectedName" else "gui.players.head.name", "player" to player.name))
    val lore = GuiText.lines(
        "gui.players.head.lore",
        "enabled" to "${active.size}",
        "total" to "${CommandManager.toggleTrolls.size}",
        multiline = mapOf("trolls" to trolls)
    )
    if (selected) lore += GuiText.lines("gui.players.head.selected")
    if (hints) lore += GuiText.lines("gui.players.head.manage")
    // A selected head gets both an extra lore line and a glow.
    if (selected) ItemUtil.makeGlow(meta)
    meta.lore = lore
    // Tags with the exact name so that getPlayerExact can resolve the player later.
    Menu.tag(meta, PLAYER + player.name)
    head.itemMeta = meta
    return head
}
