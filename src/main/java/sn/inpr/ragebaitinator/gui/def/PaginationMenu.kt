package sn.inpr.ragebaitinator.gui.def

import org.bukkit.Material
import org.bukkit.entity.Player
import org.bukkit.event.inventory.InventoryClickEvent
import org.bukkit.inventory.Inventory
import sn.inpr.ragebaitinator.gui.GuiText

/**
 * Specialization for GUIs that support multiple pages of items.
 */
abstract class PaginationMenu(
    player: Player,

    var page: Int,
    var pages: Int,

    /**
     * The GUI to go back to when the back button is clicked.
     */
    val previousMenu: Menu
) : Menu(player) {

    /**
     * Adds the back button, the page indicator, and the `<` and `>` buttons to the bottom row of the given GUI.
     * This also includes directly jumping to the first and last pages.
     */
    fun addPaginationItems(inventory: Inventory) {
        // First slot of the bottom row, e.g. 45 for a 54-slot inventory, so the size must be a
        // multiple of 9.
        val startSlot = inventory.size - 9

        addItem(
            inventory,
            startSlot,
            Material.REDSTONE_BLOCK,
            GuiText.text("gui.common.back.name"),
            listOf(),
            false,
            BACK
        )

        // With one page only the back button is drawn.
        if (pages > 1) {
            if (page > 1) {
                addItem(
                    inventory,
                    startSlot + 2,
                    Material.SPECTRAL_ARROW,
                    GuiText.text("gui.common.firstPage.name"),
                    listOf(),
                    false,
                    FIRST_PAGE
                )

                addItem(
                    inventory,
                    startSlot + 3,
                    Material.ARROW,
                    GuiText.text("gui.common.previousPage.name"),
                    listOf(),
                    false,
                    PREVIOUS_PAGE
                )
            }

            // Untagged, so a click on it reaches [onClick]; with page 2 of 5 in a 54-slot
            // inventory it sits at slot 49.
            addItem(
                inventory,
                startSlot + 4,
                Material.PAPER,
                GuiText.text(
                    "gui.common.page.name",
                    "page" to "$page",
                    "pages" to "$pages"
                ),
                listOf(),
                false
            )

            if (page < pages) {
                addItem(
                    inventory,
                    startSlot + 5,
                    Material.ARROW,
                    GuiText.text("gui.common.nextPage.name"),
                    listOf(),
                    false,
                    NEXT_PAGE
                )

                addItem(
                    inventory,
                    startSlot + 6,
                    Material.SPECTRAL_ARROW,
                    GuiText.text("gui.common.lastPage.name"),
                    listOf(),
                    false,
                    LAST_PAGE
                )
            }
        }
    }

    /**
     * Returns the slot number for the given index, relative to the second-to-last slot of the GUI.
     */
    fun extraSlot(inventory: Inventory, index: Int) = inventory.size - 2 + index

    /**
     * Updates the page, and the inventory contents, if the predicate returns `true`.
     */
    fun setPage(newPage: Int, predicate: () -> Boolean = { true }) {
        // The predicate runs before [page] changes, so it sees the old page.
        if (predicate()) {
            page = newPage

            update()
        }
    }

    fun nextPage() {
        // The guards keep [page] within 1..[pages]; at page 3 of 3 this does nothing.
        setPage(page + 1) { page < pages }
    }

    fun previousPage() {
        setPage(page - 1) { page > 1 }
    }

    fun firstPage() {
        // No redraw when already on the first page.
        setPage(1) { page > 1 }
    }

    fun lastPage() {
        setPage(pages) { page < pages }
    }

    /**
     * @see addPaginationItems
     */
    final override fun onClickPre(event: InventoryClickEvent): Boolean {
        // Tagged navigation clicks are handled here and return false, so [onClick] never sees
        // them; untagged items and unknown actions pass through.
        return when (actionOf(event.currentItem)) {
            null -> true

            BACK -> {
                previousMenu.open()

                false
            }

            REFRESH -> {
                update()

                false
            }

            FIRST_PAGE -> {
                firstPage()

                false
            }
            PREVIOUS_PAGE -> {
                previousPage()

                false
            }
            NEXT_PAGE -> {
                nextPage()

                false
            }
            LAST_PAGE -> {
                lastPage()

                false
            }

            else -> true
        }
    }
}
