/*
 * Builds and drives a 54-slot chest menu that lists the trolls the viewer is permitted to use
 * against a selection of players. Trolls are filtered by the current tab and split into pages of
 * 27. Each build recomputes the permitted trolls, the visible subset, the page count and the
 * clamped page. It then places tab items in the top 18 slots, troll items from slot 18, and the
 * pagination, search and clear buttons. Every clickable item carries a string action tag that
 * onClick reads back to switch tabs, ask for a chat query, or run or configure a troll. The tab
 * and page fields are the state shared across these paths: showTab, the search callback and the
 * options menu's back lambda all set or carry them.
 */
package sn.inpr.ragebaitinator.gui.impl

import org.bukkit.Bukkit
import org.bukkit.Material
import org.bukkit.entity.Player
import org.bukkit.event.inventory.InventoryClickEvent
import org.bukkit.event.player.PlayerQuitEvent
import org.bukkit.inventory.Inventory
import org.bukkit.inventory.ItemStack
import sn.inpr.ragebaitinator.Main
import sn.inpr.ragebaitinator.command.CommandManager
import sn.inpr.ragebaitinator.command.def.BaseToggleTroll
import sn.inpr.ragebaitinator.command.def.BaseTroll
import sn.inpr.ragebaitinator.command.def.CommandInfo
import sn.inpr.ragebaitinator.gui.ChatInput
import sn.inpr.ragebaitinator.gui.GuiHandler
import sn.inpr.ragebaitinator.gui.GuiText
import sn.inpr.ragebaitinator.gui.Tab
import sn.inpr.ragebaitinator.gui.TrollRow
import sn.inpr.ragebaitinator.gui.TrollToggleSubscriber
import sn.inpr.ragebaitinator.gui.browse
import sn.inpr.ragebaitinator.gui.def.Menu
import sn.inpr.ragebaitinator.gui.def.PaginationMenu
import sn.inpr.ragebaitinator.gui.def.Selection
import sn.inpr.ragebaitinator.gui.pageOf
import sn.inpr.ragebaitinator.listeners.PlayerQuitSubscriber
import sn.inpr.ragebaitinator.type.Placeholders
import sn.inpr.ragebaitinator.utility.ChatUtil
import sn.inpr.ragebaitinator.utility.ItemUtil
import sn.inpr.ragebaitinator.utility.MathUtil

/**
 * Prefix of tab action tags; the rest comes from keyOf, so a category tab is tagged "tab:cat:"
 * followed by its category key.
 */
private const val TAB = "tab:"

/**
 * Action tag of the compass search button.
 */
private const val SEARCH = "search"

/**
 * Action tag of the clear-search button, which is only added while a search tab is showing.
 */
private const val CLEAR_SEARCH = "clearSearch"

/**
 * First slot of the troll grid, directly after the 18 tab slots (two rows of 9).
 */
private const val GRID_START = 18
/**
 * Troll slots per page: three rows of 9, covering slots 18 to 44. Pages are cut from the visible
 * list in chunks of this size.
 */
private const val GRID_SIZE = 27

/**
 * Browses the trolls permitted for the viewer against a [selection] of players, page by page,
 * in tabs along the top (active, all, one per category, search). Left-click runs a troll, or
 * opens its options when it can't run with its defaults; right-click opens the options of
 * trolls that have any.
 */
class TrollBrowser(
    player: Player,
    val selection: Selection,
    var tab: Tab = Tab.All
) : PaginationMenu(player, 1, 1, TargetMenu(player, selection)), TrollToggleSubscriber, PlayerQuitSubscriber {

    /**
     * Turns a tab into the key used in its action tag; tabOf reverses this.
     */
    private fun keyOf(tab: Tab) = when (tab) {
        is Tab.Active -> "active"
        is Tab.All -> "all"
        is Tab.Category -> "cat:${tab.key}"
        is Tab.Search -> "search"
    }

    /**
     * Only Active, All and Category keys parse. Search tabs never get a tab item, so "search" and
     * unknown keys yield null, and onClick then ignores the click.
     */
    private fun tabOf(key: String): Tab? = when {
        key == "active" -> Tab.Active
        key == "all" -> Tab.All
        // For example, "cat:x" becomes Tab.Category("x"). The key is not checked against the
        // existing categories here.
        key.startsWith("cat:") -> Tab.Category(key.removePrefix("cat:"))
        else -> null
    }

    /**
     * A category tab whose key matches no Category entry falls back to showing the raw key.
     */
    private fun tabTitle(tab: Tab): String = when (tab) {
        is Tab.Active -> GuiText.text("gui.browser.tabs.active.title")
        is Tab.All -> GuiText.text("gui.browser.tabs.all.title")
        is Tab.Category ->
            CommandInfo.Category.entries.firstOrNull { it.key == tab.key }?.localName ?: tab.key
        is Tab.Search -> GuiText.text("gui.browser.tabs.search.title", "query" to tab.query)
    }

    /**
     * A troll counts as active when enabledOn reports it enabled on at least one selected player.
     */
    private fun isActive(troll: BaseTroll) = enabledOn(troll, selection).isNotEmpty()

    /**
     * Converts trolls to TrollRow values so that browse can filter and order them for a tab.
     */
    private fun rows(trolls: List<BaseTroll>) = trolls.map {
        TrollRow(
            name = it.info.name,
            description = it.description,
            categoryKey = it.info.category.key,
            categoryName = it.info.category.localName,
            active = isActive(it)
        )
    }

    /** The trolls of [permitted] visible under the current tab, in display order. */
    private fun visibleTrolls(permitted: List<BaseTroll>): List<BaseTroll> {
        // Display order comes from browse, and names are mapped back to troll objects. A row whose
        // name isn't permitted is dropped, and trolls sharing a name collapse to the last one,
        // because associateBy keeps the last.
        val byName = permitted.associateBy { it.info.name }
        return browse(tab, rows(permitted)).mapNotNull { byName[it.name] }
    }

    /**
     * Uses page and pages, so it is only accurate after getInventory has recomputed them.
     */
    override fun title() = GuiText.text(
        "gui.browser.title",
        "target" to selection.label, "tab" to tabTitle(tab), "page" to page.toString(), "pages" to pages.toString()
    )

    private fun tabItem(tab: Tab, material: Material, name: String, lore: List<String>): ItemStack {
        // The selected tab gets a different name, a "viewing" hint instead of "view", and a glow.
        val selected = this.tab == tab
        return ItemStack(material).apply {
            itemMeta = itemMeta!!.also { meta ->
                ItemUtil.hideTooltips(meta)
                meta.setDisplayName(
                    GuiText.text(if (selected) "gui.browser.tab.selectedName" else "gui.browser.tab.name", "tab" to name)
                )
                meta.lore = lore + listOf(
                    "",
                    GuiText.text(if (selected) "gui.browser.tab.viewing" else "gui.browser.tab.view")
                )
                if (selected) ItemUtil.makeGlow(meta)
                // This tag is what onClick reads to switch tabs.
                Menu.tag(meta, "$TAB${keyOf(tab)}")
            }
        }
    }

    /**
     * Tab order is Active, All, then one tab per category in enum order, skipping categories with
     * no permitted trolls. getInventory keeps only the first 18 of these.
     */
    private fun tabItems(permitted: List<BaseTroll>): List<ItemStack> = buildList {
        val activeTrolls = permitted.filter { isActive(it) }
        add(tabItem(
            Tab.Active, Material.REDSTONE_TORCH, GuiText.text("gui.browser.tabs.active.name"),
            GuiText.lines(
                "gui.browser.tabs.active.lore",
                "count" to activeTrolls.size.toString(),
                "target" to selection.label,
                multiline = mapOf("description" to GuiText.wrap(GuiText.text("gui.browser.tabs.active.description")))
            )
        ))
        add(tabItem(
            Tab.All, Material.NETHER_STAR, GuiText.text("gui.browser.tabs.all.name"),
            GuiText.lines(
                "gui.browser.tabs.all.lore",
                "count" to permitted.size.toString(),
                multiline = mapOf("description" to GuiText.wrap(GuiText.text("gui.browser.tabs.all.description")))
            )
        ))
        CommandInfo.Category.entries.forEach { category ->
            val trolls = permitted.filter { it.info.category == category }
            if (trolls.isEmpty()) return@forEach
            // Only toggle trolls count towards the enabled and toggles figures, while count
            // includes every troll in the category.
            val toggles = trolls.filterIsInstance<BaseToggleTroll>()
            add(tabItem(
                Tab.Category(category.key), category.icon, category.localName,
                GuiText.lines(
                    "gui.browser.tabs.category.lore",
                    "count" to trolls.size.toString(),
                    "enabled" to toggles.count { isActive(it) }.toString(),
                    "toggles" to toggles.size.toString(),
                    "target" to selection.label,
                    multiline = mapOf("description" to GuiText.wrap(category.localDescription))
                )
            ))
        }
    }

    /**
     * Shows a barrier instead of the icon when blockedReasons is non-empty, and glows when the
     * troll is enabled on any selected player.
     */
    private fun trollItem(troll: BaseTroll): ItemStack {
        val total = selection.players.size
        val enabled = enabledOn(troll, selection)
        val reasons = blockedReasons(troll, selection)
        val material = if (reasons.isEmpty()) troll.info.icon else Material.BARRIER
        return ItemStack(material).apply {
            itemMeta = itemMeta!!.also { meta ->
                ItemUtil.hideTooltips(meta)
                if (enabled.isNotEmpty()) ItemUtil.makeGlow(meta)
                meta.setDisplayName(trollName(troll, enabled.size, total))
                Menu.tag(meta, "$TROLL${troll.info.name}")

                val lore = GuiText.wrap(troll.description).toMutableList()
                lore += ""
                lore += stateLine(troll, enabled.size, total)
                if (reasons.isNotEmpty()) {
                    lore += GuiText.text("gui.troll.blocked.header")
                    // At most five reasons are listed. For example, 8 reasons give 5 lines plus a
                    // "more" line with count 3.
                    lore += reasons.take(5)
                    if (reasons.size > 5) lore += GuiText.text("gui.troll.blocked.more", "count" to (reasons.size - 5).toString())
                }
                lore += ""
                val word = if (troll is BaseToggleTroll) "toggle" else "execute"
                // These hints mirror clickTroll. Without options, only the action is shown. With
                // options that the troll can run without, the action and an options hint are
                // shown. Otherwise only "configure" is shown.
                when {
                    !hasOptions(troll) -> lore += GuiText.text("gui.troll.click.$word")
                    runsWithDefaults(troll) -> {
                        lore += GuiText.text("gui.troll.click.$word")
                        lore += GuiText.text("gui.troll.click.options")
                    }
                    else -> lore += GuiText.text("gui.troll.click.configure")
                }
                // Added when the troll is enabled on some but not all selected players, for
                // example 2 of 3.
                if (enabled.isNotEmpty() && enabled.size < total) lore += GuiText.text("gui.troll.click.partial")
                meta.lore = lore
            }
        }
    }

    /**
     * Placeholder for an empty tab; its lore names the target or query for the active and search
     * tabs.
     */
    private fun emptyItem(): ItemStack {
        val lore = when (val tab = tab) {
            is Tab.Active -> GuiText.lines("gui.browser.empty.active", "target" to selection.label)
            is Tab.Search -> GuiText.lines("gui.browser.empty.search", "query" to tab.query)
            else -> GuiText.lines("gui.browser.empty.none")
        }
        return ItemStack(Material.PAPER).apply {
            itemMeta = itemMeta!!.also {
                it.setDisplayName(GuiText.text("gui.browser.empty.name"))
                it.lore = lore
            }
        }
    }

    override fun getInventory(): Inventory {
        // Recomputed on every build, so changes to permissions or troll state show up on the next
        // redraw.
        val permitted = permittedTrolls(player)
        val visible = visibleTrolls(permitted)
        // At least 1, so an empty list still has page 1. The page is then clamped in case the list
        // shrank, for example after a narrower search.
        pages = MathUtil.pages(visible.size, GRID_SIZE).coerceAtLeast(1)
        page = page.coerceIn(1, pages)

        // This menu is passed as the inventory holder.
        val inv = Bukkit.createInventory(this, 54, title())

        // take(18) keeps tab items within slots 0 to 17, so they never overlap the grid that
        // starts at 18.
        tabItems(permitted).take(18).forEachIndexed { index, item -> addItem(inv, index, item) }
        pageOf(visible, page, GRID_SIZE).forEachIndexed { index, troll -> addItem(inv, GRID_START + index, trollItem(troll)) }
        // Slot 31 is the middle of the grid's second row.
        if (visible.isEmpty()) addItem(inv, 31, emptyItem())
        addPaginationItems(inv)

        addItem(inv, extraSlot(inv, 1), Material.COMPASS,
            GuiText.text("gui.browser.search.name"),
            GuiText.lines("gui.browser.search.lore"),
            glowing = tab is Tab.Search, action = SEARCH)
        // The clear button appears only on a search tab, and clicking it returns to All.
        if (tab is Tab.Search) {
            addItem(inv, extraSlot(inv, 0), Material.BARRIER,
                GuiText.text("gui.browser.clear.name"),
                GuiText.lines("gui.browser.clear.lore"),
                glowing = false, action = CLEAR_SEARCH)
        }

        frame(inv)
        return inv
    }

    /**
     * The page resets to 1 because the old page number may not exist in the new tab.
     */
    private fun showTab(newTab: Tab) {
        tab = newTab
        page = 1
        update()
    }

    /**
     * Closes the menu before asking for chat input. A blank or whitespace-only reply falls back to
     * the All tab instead of searching for nothing.
     */
    private fun search() {
        close()
        GuiHandler.ask(player, ChatInput(
            menu = this,
            field = GuiText.text("gui.browser.search.field")
        ) { input ->
            val query = input.trim()
            tab = if (query.isEmpty()) Tab.All else Tab.Search(query)
            page = 1
            ChatUtil.send(player, Placeholders("gui.messages.searchSet", "%prefix% %c2%Searching for %c1%%query%").put("query", query))
        })
    }

    /**
     * The back lambda builds a fresh browser that keeps the current tab and page.
     */
    private fun options(troll: BaseTroll) {
        TrollOptionsMenu(
            player = player,
            troll = troll,
            selection = selection,
            back = { TrollBrowser(player, selection, tab).also { it.page = page } }
        ).open()
    }

    /**
     * Names that don't resolve to a BaseTroll are ignored. A troll without options runs on any
     * click, even a right-click. Otherwise a right-click opens options, and a left-click runs the
     * troll only if it can run with its defaults.
     */
    private fun clickTroll(event: InventoryClickEvent, name: String) {
        val troll = CommandManager.getCommand(name) as? BaseTroll ?: return
        when {
            !hasOptions(troll) -> runTroll(player, troll, selection)
            event.isRightClick -> options(troll)
            runsWithDefaults(troll) -> runTroll(player, troll, selection)
            else -> options(troll)
        }
    }

    override fun onClick(event: InventoryClickEvent) {
        // Items without an action tag, such as the frame or the empty placeholder, are ignored.
        val action = Menu.actionOf(event.currentItem) ?: return
        when {
            // A tab key that tabOf can't parse ends the click without changing anything.
            action.startsWith(TAB) -> showTab(tabOf(action.removePrefix(TAB)) ?: return)
            action == SEARCH -> search()
            action == CLEAR_SEARCH -> showTab(Tab.All)
            action.startsWith(TROLL) -> clickTroll(event, action.removePrefix(TROLL))
        }
    }

    /**
     * Once every selected player is gone, the menu falls back to setbackMenu.
     */
    override fun setbackCondition() = selection.isGone

    override fun setbackMenu() = PlayersMenu(player)

    override fun onPlayerQuit(event: PlayerQuitEvent) {
        // Quits by players outside the selection are ignored; players are matched by name.
        if (event.player.name !in selection.names) return
        // Leave once the whole selection is gone, otherwise redraw.
        Main.runTaskLater({ if (selection.isGone) setbackMenu().open() else update() }, 2L)
    }
}
