package sn.inpr.ragebaitinator.gui.def

import org.bukkit.Material
import org.bukkit.NamespacedKey
import org.bukkit.entity.Player
import org.bukkit.event.inventory.InventoryClickEvent
import org.bukkit.inventory.Inventory
import org.bukkit.inventory.InventoryHolder
import org.bukkit.inventory.ItemStack
import org.bukkit.inventory.meta.ItemMeta
import org.bukkit.persistence.PersistentDataType
import sn.inpr.ragebaitinator.Main
import sn.inpr.ragebaitinator.gui.GuiHandler
import sn.inpr.ragebaitinator.utility.ItemUtil

/**
 * Base structure class for inventory GUIs.
 * It is recommended to add any items via the helper methods instead of setting them directly in the inventory.
 */
abstract class Menu(
    val player: Player
) : InventoryHolder {

    companion object {
        const val BACK = "back"
        const val REFRESH = "refresh"

        const val FIRST_PAGE = "firstPage"
        const val PREVIOUS_PAGE = "previousPage"
        const val NEXT_PAGE = "nextPage"
        const val LAST_PAGE = "lastPage"

        /**
         * Persistent key read and written by [tag] and [actionOf].
         */
        private fun getActionKey(): NamespacedKey = Main.makeKey("gui_action")

        /**
         * Stamps [action] onto the item's metadata; meant to be used with [addItem].
         */
        fun tag(meta: ItemMeta, action: String) {
            // Every action uses the same key, so tagging twice keeps only the last one.
            meta.persistentDataContainer.set(getActionKey(), PersistentDataType.STRING, action)
        }

        /**
         * The action tagged onto [item], if any.
         */
        fun actionOf(item: ItemStack?): String? =
            item?.itemMeta?.persistentDataContainer?.get(getActionKey(), PersistentDataType.STRING)
    }

    /**
     * Title to apply on [update]; `null` keeps the current one.
     */
    open fun title(): String? = null

    /**
     * Ran when the GUI is first opened.
     */
    private fun openInventory() {
        // If [setbackCondition] holds, [setbackMenu] opens instead and this inventory is never
        // shown; a null setback menu leaves nothing open.
        Main.runTaskIfNotPrimaryThread {
            if (setbackCondition()) {
                setbackMenu()?.open()
            } else {
                // The open waits one tick, and [inventory] is read only when it runs.
                Main.runTaskLater({ player.openInventory(inventory) }, 1L)
            }
        }
    }

    /**
     * Updates the inventory contents and title of the shown inventory.
     */
    fun update() {
        val view = player.openInventory

        // Does nothing once the player has closed this menu or moved to another one.
        if (view.topInventory.holder == this) {
            // Contents are copied into the open view, so nothing is reopened.
            view.topInventory.contents = inventory.contents // Direct replacement

            title()?.also { view.setTitle(it) }
        }
    }

    /**
     * Updates 2 ticks later, see runTaskLater.
     */
    fun updateLater() {
        // Two ticks, so it runs after the one-tick delayed open when both start in the same tick.
        Main.runTaskLater({
            update()
        }, 2L)
    }

    /**
     * Shows the GUI.
     */
    fun open() {
        openInventory()
        // Registered at once, even though the open is delayed and may be replaced by the setback
        // menu.
        GuiHandler.setMenu(player, this)
    }

    /**
     * Closes the GUI.
     */
    fun close() {
        Main.runTaskIfNotPrimaryThread {
            player.closeInventory()
        }
        // Removed right away, while the close itself may run later.
        GuiHandler.removeMenu(player)
    }

    open fun setbackMenu(): Menu? = null
    open fun setbackCondition(): Boolean = false

    /**
     * Ran before each click if the menu was yet to be closed.
     * If the return value is `true`, [onClick] will be ran.
     */
    protected open fun onClickPre(event: InventoryClickEvent): Boolean = true

    /**
     * Ran for each click if the menu was yet to be closed and [onClickPre] returned `true`.
     */
    protected open fun onClick(event: InventoryClickEvent) {}

    /**
     * Decides whether a click occurs and if it does, checks if items should be read from the event.
     */
    fun handleClick(event: InventoryClickEvent) {
        if (!onClickPre(event)) {
            return
        }

        onClick(event)
    }

    /**
     * Puts a physical item into the GUI with, optionally, a display name, a lore, being made to glow, and a tagged action.
     */
    fun addItem(
        inventory: Inventory,
        slot: Int,
        material: Material,
        name: String,
        lore: List<String> = emptyList(),
        glowing: Boolean = false,
        action: String? = null
    ) {
        val item = ItemStack(material)
        // Throws for a material without item meta, such as AIR.
        val meta = item.itemMeta!!

        meta.setDisplayName(name)
        meta.lore = lore

        if (glowing) {
            ItemUtil.makeGlow(meta)
        }

        action?.also { tag(meta, it) }

        // Bukkit hands out a copy of the meta, so edits count only once it is set back.
        item.itemMeta = meta
        inventory.setItem(slot, item)
    }

    /**
     * Puts a pre-built item into the GUI.
     */
    fun addItem(inventory: Inventory, slot: Int, item: ItemStack) {
        inventory.setItem(slot, item)
    }

    /**
     * Fills empty space with panels.
     */
    fun frame(inventory: Inventory) {
        val background = ItemStack(Material.GRAY_STAINED_GLASS_PANE)
        val meta = background.itemMeta!!

        meta.setDisplayName(" ")
        ItemUtil.hideTooltips(meta)
        background.itemMeta = meta

        // Only empty slots get the pane, so items already placed stay put.
        for (slot in 0 until inventory.size) {
            if (inventory.getItem(slot) == null) {
                inventory.setItem(slot, background)
            }
        }
    }
}
