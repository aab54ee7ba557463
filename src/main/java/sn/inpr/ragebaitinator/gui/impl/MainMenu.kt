/*
 * Builds the 27-slot main menu: a row of buttons centred in nine slots plus an info item in slot
 * 22, then the frame. The history and reload buttons appear only for players allowed to use them.
 * Each button stores an action string, and onClick reads it back with actionOf to open the
 * matching menu or run the reload command. The overview count covers online players for whom
 * activeTrolls is not empty.
 */
package sn.inpr.ragebaitinator.gui.impl

import org.bukkit.Bukkit
import org.bukkit.Material
import org.bukkit.entity.Player
import org.bukkit.event.inventory.InventoryClickEvent
import org.bukkit.inventory.Inventory
import sn.inpr.ragebaitinator.command.CommandManager
import sn.inpr.ragebaitinator.database.CommandHistory
import sn.inpr.ragebaitinator.gui.CommandHistorySubscriber
import sn.inpr.ragebaitinator.gui.GuiText
import sn.inpr.ragebaitinator.gui.TrollToggleSubscriber
import sn.inpr.ragebaitinator.gui.centeredSlots
import sn.inpr.ragebaitinator.gui.def.Menu

/**
 * Action keys stored on buttons and matched in onClick, so each must be distinct.
 */
private const val PLAYERS = "players"
private const val OVERVIEW = "overview"
private const val HISTORY = "history"
private const val RELOAD = "reload"

class MainMenu(player: Player) : Menu(player), TrollToggleSubscriber, CommandHistorySubscriber {
    /**
     * Holds the addItem arguments so that optional buttons can be appended before slots are
     * assigned by count.
     */
    private class Button(
        val material: Material,
        val name: String,
        val lore: List<String>,
        val glowing: Boolean,
        val action: String,
    )

    override fun getInventory(): Inventory {
            val inventory = Bukkit.createInventory(this, 27, GuiText.text("gui.main.title"))
            val trolledPlayers = Bukkit.getOnlinePlayers().filter { activeTrolls(it).isNotEmpty() }
            val buttons = mutableListOf(
                Button(
                    Material.BOOK,
                    GuiText.text("gui.main.players.name"),
                    GuiText.lines("gui.main.players.lore"),
                    false,
                    PLAYERS,
                ),
                Button(
                    Material.REDSTONE_TORCH,
                    GuiText.text("gui.main.overview.name"),
                    GuiText.lines("gui.main.overview.lore", "players" to trolledPlayers.size.toString()),
                    trolledPlayers.isNotEmpty(),
                    OVERVIEW,
                ),
            )
            /**
             * Optional buttons change the count being centred: two buttons for a player with
             * neither access, four with both.
             */
            if (CommandHistory.hasHistoryAccess(player)) {
                buttons += Button(
                    Material.PAPER,
                    GuiText.text("gui.main.history.name"),
                    GuiText.lines("gui.main.history.lore", "count" to CommandHistory.size.toString()),
                    false,
                    HISTORY,
                )
            }
            if (player.hasPermission(RELOAD_PERMISSION)) {
                buttons += Button(
                    Material.LEVER,
                    GuiText.text("gui.main.reload.name"),
                    GuiText.lines("gui.main.reload.lore"),
                    false,
                    RELOAD,
                )
            }
            /**
             * zip pairs buttons with slots in order; a button beyond the number of returned slots
             * is dropped.
             */
            buttons.zip(centeredSlots(buttons.size, 9)).forEach { (button, slot) ->
                addItem(inventory, slot, button.material, button.name, button.lore, button.glowing, button.action)
            }
            /**
             * Slot 22 is the middle of the third row; unlike the buttons, this item is given no
             * action.
             */
            addItem(
                inventory,
                22,
                Material.NETHER_STAR,
                GuiText.text("gui.main.info.name"),
                GuiText.lines("gui.main.info.lore", "trolls" to CommandManager.trolls.size.toString()),
                false,
            )
            frame(inventory)
            return inventory
        }

    override fun onClick(event: InventoryClickEvent) {
        // Clicks by anything other than a player are ignored.
        val player = event.whoClicked as? Player ?: return
        // Items without a known action match no branch and do nothing.
        when (actionOf(event.currentItem)) {
            // Permission is checked again at click time, not only when the button was built;
            // reload runs as the player's own command.
            RELOAD -> if (player.hasPermission(RELOAD_PERMISSION)) player.performCommand("ragebaitinator reload")
            PLAYERS -> PlayersMenu(player).open()
            OVERVIEW -> OverviewMenu(player).open()
            // History access is likewise checked again before opening.
            HISTORY -> if (CommandHistory.hasHistoryAccess(player)) HistoryMenu(player).open()
        }
    }

    companion object {
        const val RELOAD_PERMISSION = "ragebaitinator.commands.reload"
    }
}
