/*
 * Shows the online players as a paged grid of heads sorted by lowercase name, and lets the viewer
 * build a set of selected names before opening TargetMenu. getInventory rebuilds the whole view on
 * every call: it drops selected names that are no longer online, recomputes the page count, clamps
 * the current page, and lays out heads, pagination and selection buttons. onClick changes the
 * selection and then calls update(), so the next build shows the change. Join and quit events call
 * updateLater, so the grid follows the current player list.
 */
package sn.inpr.ragebaitinator.gui.impl

import kotlin.math.max

import org.bukkit.Bukkit
import org.bukkit.Material
import org.bukkit.entity.Player
import org.bukkit.event.inventory.InventoryClickEvent
import org.bukkit.event.player.PlayerJoinEvent
import org.bukkit.event.player.PlayerQuitEvent
import org.bukkit.inventory.Inventory

import sn.inpr.ragebaitinator.gui.GuiText
import sn.inpr.ragebaitinator.gui.TrollToggleSubscriber
import sn.inpr.ragebaitinator.gui.def.PaginationMenu
import sn.inpr.ragebaitinator.gui.def.Selection
import sn.inpr.ragebaitinator.gui.pageOf
import sn.inpr.ragebaitinator.listeners.PlayerJoinSubscriber
import sn.inpr.ragebaitinator.listeners.PlayerQuitSubscriber
import sn.inpr.ragebaitinator.utility.MathUtil

private const val PAGE_SIZE = 36
private const val SELECT_ALL = "selectAll"
private const val CLEAR = "clear"
private const val CONTINUE = "continue"

class PlayersMenu(player: Player, selected: Collection<String> = emptyList()) : PaginationMenu(player, 1, 1, MainMenu(player)),
        TrollToggleSubscriber,
        PlayerJoinSubscriber,
        PlayerQuitSubscriber {

    /**
     * A LinkedHashSet merges duplicate names from the argument and keeps insertion order, which is
     * the order Selection later receives through toList().
     */
    private val selected = LinkedHashSet(selected)
    private fun online() = Bukkit.getOnlinePlayers().sortedBy { it.name.lowercase() }

    override fun title() = GuiText.text(
            "gui.players.title",
            "page" to page.toString(),
            "pages" to pages.toString()
    )

    override fun getInventory(): Inventory {
        val online = online()
        // Prunes names of players who have left, so head highlights and the continue count only
        // cover online players; a player who rejoins comes back unselected.
        selected.retainAll(online.map { it.name }.toSet())
        // max keeps at least one page even when nobody is online, so coerceIn below always has a
        // valid range.
        pages = max(1, MathUtil.pages(online.size, PAGE_SIZE))
        // If quits shrink pages from 3 to 2 while the viewer is on page 3, the view falls back to
        // page 2.
        page = page.coerceIn(1, pages)
        val inventory = Bukkit.createInventory(this, 45, title())
        pageOf(online, page, PAGE_SIZE).forEachIndexed { index, target ->
            addItem(inventory, index, playerHeadItem(target, target.name in selected))
        }
        addPaginationItems(inventory)
        // With an empty selection only select-all is offered, so continue never appears with
        // nothing chosen.
        if (selected.isEmpty()) {
            addItem(
                    inventory,
                    extraSlot(inventory, 0),
                    Material.HOPPER,
                    GuiText.text("gui.players.selection.all.name"),
                    GuiText.lines("gui.players.selection.all.lore"),
                    false,
                    SELECT_ALL
            )
        } else {
            addItem(
                    inventory,
                    extraSlot(inventory, 0),
                    Material.BARRIER,
                    GuiText.text("gui.players.selection.clear.name"),
                    GuiText.lines("gui.players.selection.clear.lore"),
                    false,
                    CLEAR
            )
            addItem(
                    inventory,
                    extraSlot(inventory, 1),
                    Material.EMERALD_BLOCK,
                    GuiText.text("gui.players.selection.continue.name"),
                    GuiText.lines("gui.players.selection.continue.lore", "count" to selected.size.toString()),
                    true,
                    CONTINUE
            )
        }
        frame(inventory)
        return inventory
    }

    override fun onClick(event: InventoryClickEvent) {
        val action = actionOf(event.currentItem) ?: return
        if (action.startsWith(PLAYER)) {
            val name = action.removePrefix(PLAYER)
            // Right or shift click toggles the player in the selection, a plain click opens their menu
            if (event.isRightClick || event.isShiftClick) {
                if (name in selected) selected -= name else selected += name
                update()
                return
            }
            // getPlayerExact gives null if the player left after the view was built, and then the
            // click does nothing.
            Bukkit.getPlayerExact(name)?.let { TargetMenu(player, Selection(it)).open() }
            return
        }
        when (action) {
            SELECT_ALL -> {
                // Adds every online player, including those on other pages, to whatever was
                // already selected.
                selected += Bukkit.getOnlinePlayers().map { it.name }
                update()
            }
            CLEAR -> {
                selected.clear()
                update()
            }
            // A list Selection is built here, while a plain head click builds a single-player
            // Selection.
            CONTINUE -> if (selected.isNotEmpty()) {
                TargetMenu(player, Selection(selected.toList())).open()
            }
        }
    }

    /**
     * Joins and quits change the list and page count, so both schedule a rebuild.
     */
    override fun onPlayerJoin(event: PlayerJoinEvent) = updateLater()
    override fun onPlayerQuit(event: PlayerQuitEvent) = updateLater()
}
