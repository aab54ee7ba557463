/*
 * Shows the command history as a paged 45-slot inventory, at most 36 entries per page, each entry
 * as an item built by historyItem. Every call to getInventory first recomputes the page count from
 * the current history size and clamps the page. Only then does it take that page's slice.
 * Pagination items and the frame are added after the entries.
 */
package sn.inpr.ragebaitinator.gui.impl

import org.bukkit.Bukkit
import org.bukkit.Material
import org.bukkit.entity.Player
import org.bukkit.inventory.Inventory
import org.bukkit.inventory.ItemStack
import sn.inpr.ragebaitinator.database.CommandHistory
import sn.inpr.ragebaitinator.gui.CommandHistorySubscriber
import sn.inpr.ragebaitinator.gui.GuiText
import sn.inpr.ragebaitinator.gui.def.PaginationMenu
import sn.inpr.ragebaitinator.utility.MathUtil
import sn.inpr.ragebaitinator.utility.PlayerUtil
import sn.inpr.ragebaitinator.utility.TimeUtil
import kotlin.math.max

/**
 * 36 entries fill slots 0 to 35, the first four rows of nine in the 45-slot inventory.
 */
private const val PAGE_SIZE = 36

class HistoryMenu(player: Player) :
    PaginationMenu(player, 1, MathUtil.pages(CommandHistory.size, PAGE_SIZE), MainMenu(player)),
    CommandHistorySubscriber {

    fun historyItem(entry: CommandHistory.CommandHistoryEntry): ItemStack {
        // "!!" marks commands issued by the server rather than a player
        val item = if (entry.playerName == "!!") {
            ItemStack(Material.PAPER)
        } else {
            PlayerUtil.getHead(entry.playerName)
        }
        // An item without meta cannot carry the entry text, so a bare barrier is shown in its
        // place.
        val itemMeta = item.itemMeta ?: return ItemStack(Material.BARRIER)
        val executor = if (entry.playerName == "!!") GuiText.text("gui.history.server") else entry.playerName

        itemMeta.setDisplayName(GuiText.text("gui.history.entry.name", "command" to entry.command))
        itemMeta.lore = GuiText.lines(
            "gui.history.entry.lore",
            "command" to entry.command, "executor" to executor, "time" to TimeUtil.epochToDate(entry.timestamp),
        )
        item.itemMeta = itemMeta
        return item
    }

    override fun title(): String =
        GuiText.text("gui.history.title", "page" to page.toString(), "pages" to pages.toString())

    override fun getInventory(): Inventory {
            // The history may have changed since construction; max keeps at least one page even
            // when the history is empty.
            pages = max(1, MathUtil.pages(CommandHistory.size, PAGE_SIZE))
            page = page.coerceIn(1, pages)
            // Example: 80 entries on page 3 chunk into 36, 36 and 8, so index 2 yields 8 items; a
            // page with no chunk yields none.
            val items = CommandHistory.allHistory.chunked(PAGE_SIZE).getOrElse(page - 1) { listOf() }.map { historyItem(it) }
            val inv = Bukkit.createInventory(this, 45, title())
            inv.contents = items.toTypedArray()
            addPaginationItems(inv)
            frame(inv)
            return inv
        }

}
