/*
 * Acts on a Selection of one or more players: it shows a summary head plus buttons to browse
 * trolls, list active trolls, pardon, or go back. The browse and active buttons appear only when
 * the viewer has permitted trolls, and pardon only with the pardon permission. Going back, or
 * falling back through setbackMenu, reopens PlayersMenu with the selection's names so they stay
 * selected. When a selected player quits, a delayed task either returns to PlayersMenu if the
 * selection is gone or rebuilds this view.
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
import sn.inpr.ragebaitinator.gui.GuiText
import sn.inpr.ragebaitinator.gui.Tab
import sn.inpr.ragebaitinator.gui.TrollToggleSubscriber
import sn.inpr.ragebaitinator.gui.def.Menu
import sn.inpr.ragebaitinator.gui.def.Selection
import sn.inpr.ragebaitinator.listeners.PlayerQuitSubscriber

private const val PARDON = "pardon"
private const val BROWSE = "browse"
private const val ACTIVE = "active"

class TargetMenu(player: Player, val selection: Selection) : Menu(player),
        TrollToggleSubscriber,
        PlayerQuitSubscriber {

    override fun title() = GuiText.text("gui.player.title", "player" to selection.label)
    /**
     * Counts each toggle troll once if it affects any selected player. For example, with three
     * toggle trolls of which two hit at least one selected player, the result is 2, even if one
     * troll hits several selected players.
     */
    private fun activeCount() = CommandManager.toggleTrolls.count { troll -> selection.players.any(troll::hasPlayer) }

    private fun headItem(): ItemStack {
        val single = selection.players.singleOrNull()
        // Only a one-player selection not marked isMany gets that player's own head. Every other
        // selection gets a generic head whose name gives the player count and whose lore shows the
        // active troll count and the wrapped, comma-joined names.
        if (single != null && !selection.isMany) {
            return playerHeadItem(single, false, false)
        }
        val item = ItemStack(Material.PLAYER_HEAD)
        val meta = item.itemMeta!!
        meta.setDisplayName(GuiText.text("gui.player.group.name", "count" to selection.players.size.toString()))
        meta.setLore(GuiText.lines(
                "gui.player.group.lore",
                "enabled" to activeCount().toString(),
                multiline = mapOf("players" to GuiText.wrap(selection.players.joinToString(", ") { it.name }))
        ))
        item.setItemMeta(meta)
        return item
    }

    override fun getInventory(): Inventory {
        val inventory = Bukkit.createInventory(this, 27, title())
        addItem(inventory, 10, headItem())
        // Both troll buttons depend on the viewer having at least one permitted troll.
        if (permittedTrolls(player).isNotEmpty()) {
            addItem(
                    inventory,
                    12,
                    Material.BLAZE_POWDER,
                    GuiText.text("gui.player.browse.name"),
                    GuiText.lines("gui.player.browse.lore"),
                    false,
                    BROWSE
            )
            // The count is computed once, so the lore number and the highlight flag (active > 0)
            // agree.
            val active = activeCount()
            addItem(
                    inventory,
                    13,
                    Material.REDSTONE_TORCH,
                    GuiText.text("gui.player.active.name"),
                    GuiText.lines("gui.player.active.lore", "count" to active.toString()),
                    active > 0,
                    ACTIVE
            )
        }
        if (player.hasPermission("ragebaitinator.commands.pardon")) {
            addItem(
                    inventory,
                    14,
                    Material.FEATHER,
                    GuiText.text("gui.player.pardon.name"),
                    GuiText.lines("gui.player.pardon.lore"),
                    false,
                    PARDON
            )
        }
        addItem(inventory, 16, Material.REDSTONE_BLOCK, GuiText.text("gui.common.back.name"), emptyList(), false, BACK)
        frame(inventory)
        return inventory
    }

    override fun onClick(event: InventoryClickEvent) {
        when (actionOf(event.currentItem)) {
            BROWSE -> TrollBrowser(player, selection, Tab.All).open()
            ACTIVE -> TrollBrowser(player, selection, Tab.Active).open()
            // The pardon command runs as the viewer with the selection's argument, and is skipped
            // when the selection is gone.
            PARDON -> if (!selection.isGone) {
                player.performCommand("ragebaitinator pardon ${selection.argument}")
            }
            // PlayersMenu gets the names back as its preselection and prunes any that are offline.
            BACK -> PlayersMenu(player, selection.names).open()
        }
    }

    override fun setbackCondition() = selection.isGone
    override fun setbackMenu() = PlayersMenu(player, selection.names)

    override fun onPlayerQuit(event: PlayerQuitEvent) {
        if (event.player.name in selection.names) {
            // The check runs two ticks after the quit event: a gone selection sends the viewer
            // back to PlayersMenu, otherwise the view is rebuilt without the player who left.
            Main.runTaskLater({ if (selection.isGone) setbackMenu().open() else update() }, 2)
        }
    }
}
