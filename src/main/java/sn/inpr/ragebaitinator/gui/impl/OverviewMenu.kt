/*
 * Shows an inventory menu of every online player with at least one active toggle troll,
 * most-trolled first, in pages of heads. Each render recomputes that list, clamps the current
 * page, and adds a summary lamp, an optional pardon-all feather and an empty-state paper. Clicking
 * a head opens a troll browser on the active tab, or a target menu on right or shift click, while
 * the feather pardons everyone listed. Join and quit events schedule a refresh through
 * updateLater.
 */
package sn.inpr.ragebaitinator.gui.impl

import org.bukkit.Bukkit
import org.bukkit.Material
import org.bukkit.entity.Player
import org.bukkit.event.inventory.InventoryClickEvent
import org.bukkit.event.player.PlayerJoinEvent
import org.bukkit.event.player.PlayerQuitEvent
import org.bukkit.inventory.Inventory
import sn.inpr.ragebaitinator.command.def.BaseToggleTroll
import sn.inpr.ragebaitinator.gui.GuiText
import sn.inpr.ragebaitinator.gui.Tab
import sn.inpr.ragebaitinator.gui.TrollToggleSubscriber
import sn.inpr.ragebaitinator.gui.def.Menu
import sn.inpr.ragebaitinator.gui.def.PaginationMenu
import sn.inpr.ragebaitinator.gui.def.Selection
import sn.inpr.ragebaitinator.gui.pageOf
import sn.inpr.ragebaitinator.listeners.PlayerJoinSubscriber
import sn.inpr.ragebaitinator.listeners.PlayerQuitSubscriber
import sn.inpr.ragebaitinator.utility.MathUtil

/**
 * Heads go in slots 9 + index, so 36 of them fill slots 9 through 44 of the 54-slot inventory.
 */
private const val PAGE_SIZE = 36

private const val PARDON_ALL = "pardonAll"

class OverviewMenu(player: Player) : PaginationMenu(player, 1, 1, MainMenu(player)),
    TrollToggleSubscriber, PlayerJoinSubscriber, PlayerQuitSubscriber {

    /**
     * Orders players by troll count, highest first, then by lowercase name; e.g. Bob with 3 trolls
     * comes before alice and Carl with 1 each, and alice comes before Carl.
     */
    private fun trolled() = Bukkit.getOnlinePlayers()
        .map { it to activeTrolls(it) }
        .filter { it.second.isNotEmpty() }
        .sortedWith(
            compareByDescending<Pair<Player, List<BaseToggleTroll>>> { it.second.size }
                .thenBy { it.first.name.lowercase() }
        )

    override fun title() = GuiText.text("gui.overview.title", "page" to "$page", "pages" to "$pages")

    override fun getInventory(): Inventory {
        val trolled = trolled()
        // Keeps at least one page so that coerceIn below has a valid range when no one is trolled.
        pages = maxOf(1, MathUtil.pages(trolled.size, PAGE_SIZE))
        // Pulls the page back in range when the list has shrunk, e.g. after players left while the
        // last page was open.
        page = page.coerceIn(1, pages)
        val inventory = Bukkit.createInventory(this, 54, title())
        addItem(
            inventory, 4, Material.REDSTONE_LAMP,
            GuiText.text("gui.overview.summary.name"),
            GuiText.lines(
                "gui.overview.summary.lore",
                "players" to "${trolled.size}",
                "trolls" to "${trolled.sumOf { it.second.size }}"
            ),
            trolled.isNotEmpty()
        )
        // The feather appears only when there is someone to pardon and the viewer holds the pardon
        // permission.
        if (trolled.isNotEmpty() && player.hasPermission("ragebaitinator.commands.pardon")) {
            addItem(
                inventory, 8, Material.FEATHER,
                GuiText.text("gui.overview.pardonAll.name"),
                GuiText.lines("gui.overview.pardonAll.lore"),
                false, PARDON_ALL
            )
        }
        pageOf(trolled, page, PAGE_SIZE).forEachIndexed { index, pair ->
            val head = playerHeadItem(pair.first, hints = false)
            // Adds the manage hint to the existing lore, in place of the default hint that hints =
            // false left out.
            head.itemMeta = head.itemMeta!!.apply { lore = (lore ?: emptyList()) + GuiText.lines("gui.overview.head.manage") }
            addItem(inventory, 9 + index, head)
        }
        if (trolled.isEmpty()) {
            addItem(
                inventory, 22, Material.PAPER,
                GuiText.text("gui.overview.empty.name"),
                GuiText.lines("gui.overview.empty.lore"),
                false
            )
        }
        addPaginationItems(inventory)
        frame(inventory)
        return inventory
    }

    override fun onClick(event: InventoryClickEvent) {
        val tag = Menu.actionOf(event.currentItem) ?: return
        if (tag.startsWith(PLAYER)) {
            // The name is looked up again at click time, so a player who went offline since the
            // render gives null and the click does nothing.
            Bukkit.getPlayerExact(tag.removePrefix(PLAYER))?.let { target ->
                if (event.isRightClick || event.isShiftClick)
                    TargetMenu(player, Selection(target)).open()
                else
                    TrollBrowser(player, Selection(target), Tab.Active).open()
            }
        } else if (tag == PARDON_ALL) {
            // Names are recomputed at click time rather than taken from the rendered page, so the
            // pardon covers every trolled player online now, on all pages.
            val names = trolled().map { it.first.name }
            if (names.isNotEmpty()) {
                // Runs as the viewer, so the pardon command applies its own checks; names are
                // joined with commas.
                player.performCommand("ragebaitinator pardon " + names.joinToString(","))
            }
        }
    }

    override fun onPlayerJoin(event: PlayerJoinEvent) = updateLater()
    override fun onPlayerQuit(event: PlayerQuitEvent) = updateLater()
}
