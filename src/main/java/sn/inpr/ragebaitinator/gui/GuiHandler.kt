/*
 * Tracks the open menu and any pending chat prompt for each player, and keeps items from being
 * moved into menus. ask stores a ChatInput and prompts in chat. The player's next asynchronous
 * chat message is consumed: "cancel" or a rejected value reopens the menu, and any other value is
 * accepted through Main.runTask before the menu reopens. The menu record is cleared when that
 * menu's inventory closes, and clicks and drags that reach a menu are cancelled.
 */
package sn.inpr.ragebaitinator.gui

import java.util.concurrent.ConcurrentHashMap
import org.bukkit.entity.Player
import org.bukkit.event.EventHandler
import org.bukkit.event.EventPriority
import org.bukkit.event.Listener
import org.bukkit.event.inventory.InventoryAction
import org.bukkit.event.inventory.InventoryClickEvent
import org.bukkit.event.inventory.InventoryCloseEvent
import org.bukkit.event.inventory.InventoryDragEvent
import org.bukkit.event.player.AsyncPlayerChatEvent
import org.bukkit.event.player.PlayerQuitEvent
import sn.inpr.ragebaitinator.Main
import sn.inpr.ragebaitinator.gui.def.Menu
import sn.inpr.ragebaitinator.type.Placeholders
import sn.inpr.ragebaitinator.utility.ChatUtil

object GuiHandler : Listener {

    val menus: MutableMap<Player, Menu> = ConcurrentHashMap()
    /**
     * Written by ask and read from the async chat handler, hence the concurrent map; each player
     * has at most one pending prompt.
     */
    val inputs: MutableMap<Player, ChatInput> = ConcurrentHashMap()

    /**
     * Returns the menu previously recorded for the player, or null if there was none.
     */
    fun setMenu(player: Player, menu: Menu): Menu? {
        return menus.put(player, menu)
    }

    fun removeMenu(player: Player): Menu? {
        return menus.remove(player)
    }

    /**
     * Replaces any earlier pending prompt. The completions line is sent only when values is
     * non-empty, so values [a, b] prints "a, b".
     */
    fun ask(player: Player, input: ChatInput) {
        inputs[player] = input
        ChatUtil.send(
            player,
            Placeholders(
                "gui.messages.fieldPrompt",
                "%prefix% %c2%Please enter a value for %c1%%field%",
            ).put("field", input.field),
        )

        if (input.values.isNotEmpty()) {
            ChatUtil.send(
                player,
                Placeholders(
                    "gui.messages.fieldCompletions",
                    "%prefix% %c2%Possible values: %c1%%completions%",
                ).put("completions", input.values.joinToString(", ")),
            )
        }

        ChatUtil.send(
            player,
            Placeholders(
                "gui.messages.cancelHint",
                "%prefix% %c2%Type %c1%cancel %c2%to go back.",
            ),
        )
    }

    @EventHandler
    fun onQuit(event: PlayerQuitEvent) {
        // Drops the pending prompt of a player who left; the menus entry is left as is.
        inputs.remove(event.player)
    }

    @EventHandler(priority = EventPriority.HIGHEST)
    fun onInventoryClose(event: InventoryCloseEvent) {
        val player = event.player as? Player ?: return
        // Clears the record only if the closing inventory belongs to the tracked menu, so a newer
        // menu set with setMenu survives the old one closing.
        if (menus[player] == event.view.topInventory.holder) {
            removeMenu(player)
        }
    }

    @EventHandler(priority = EventPriority.HIGHEST)
    fun onInventoryClick(event: InventoryClickEvent) {
        // Clicks inside the menu are always cancelled, and handleClick only receives clicks on a
        // non-air item.
        val holder = event.view.topInventory.holder as? Menu ?: return
        when {
            event.clickedInventory?.holder == holder -> {
                event.isCancelled = true
                val item = event.currentItem ?: return
                if (!item.type.isAir) {
                    holder.handleClick(event)
                }
            }
            // Keeps shift-clicks from moving items into the menu.
            event.action == InventoryAction.MOVE_TO_OTHER_INVENTORY -> event.isCancelled = true
        }
    }

    @EventHandler
    fun onInventoryDrag(event: InventoryDragEvent) {
        val top = event.view.topInventory
        // Raw slots below the top inventory's size lie in the menu, so a drag touching any of them
        // is cancelled.
        if (top.holder is Menu && event.rawSlots.any { it < top.size }) {
            event.isCancelled = true
        }
    }

    @EventHandler
    fun onAsyncChat(event: AsyncPlayerChatEvent) {
        if (!event.isAsynchronous) {
            return
        }

        // Removing the prompt first means it is answered once; a cancelled or rejected answer ends
        // it too.
        val input = inputs.remove(event.player) ?: return
        // Cancelling keeps the answer from being broadcast as normal chat.
        event.isCancelled = true

        // "Cancel" matches in any letter case and skips both rejection and accept.
        if (event.message.equals("cancel", ignoreCase = true)) {
            ChatUtil.send(event.player, Placeholders("gui.messages.cancelled", "%prefix% %c2%Cancelled."))
            input.menu.open()
            return
        }

        val rejection = input.rejection(event.message, event.player)
        if (rejection != null) {
            ChatUtil.send(event.player, rejection)
            input.menu.open()
            return
        }

        // accept runs first, so the value is applied before the menu reopens.
        Main.runTask {
            input.accept(event.message)
            input.menu.open()
        }
    }

}
