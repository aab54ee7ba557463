/*
 * Drives the chest menus of /rb gui the way a player would. It sends click, drag and chat lines to
 * TestServer and checks the window contents printed back, one "slot: MATERIAL "name" | lore" line
 * per item. click waits three ticks so the menu has redrawn before the output is read; item reads
 * a slot of the open top inventory directly. Tests walk through the main, players, target,
 * browser, options, overview and history menus. They check that selections, searches and values
 * hold across navigation, that menus follow joins, quits, permissions and new commands, and that
 * menu items can't be moved.
 */
package sn.inpr.ragebaitinator

import org.bukkit.Material
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

/**
 * The chest menus of /rb gui, used as a player does: console clicks on the window the stand-in
 * prints, and chat answers to the menus' prompts.
 */
class GuiTest {

    /** Clicks a slot of the player's open window and waits for the menu to answer. */
    private fun TestServer.click(name: String, slot: Int, how: String = "left") = run("click $name $slot $how", 3)

    /**
     * Reads the live item, for what the printed line doesn't show, such as the enchantment glow or
     * a slot's exact material.
     */
    private fun TestServer.item(name: String, slot: Int) = player(name).openInventory.topInventory.getItem(slot)

    @Test
    fun `gui opens the main menu, whose buttons follow the viewer's permissions`() = TestServer().use { server ->
        server.join("Alice", op = true)
        // A menu has to be opened for a player.
        server.run("rb gui").assertHas("[console] [RB] Only a player can use this command.")
        server.run("Alice: /rb gui", 3).run {
            // The main menu has three rows, with its buttons in the middle row.
            assertHas("[Alice] inventory \"Ragebaitinator\" (27 slots)")
            assertHas("11: BOOK \"Players\"")
            assertHas("12: REDSTONE_TORCH \"Overview\" | Players being trolled: 0")
            // The count of 2 covers both rb gui commands run so far, the console's refused one
            // included.
            assertHas("13: PAPER \"History\" | Commands run: 2")
            assertHas("14: LEVER \"Reload\"")
            assertHas("22: NETHER_STAR \"Ragebaitinator v1.0.0\" | Trolls: ")
        }
        // Reload runs the command as Alice; the menu stays open and counts it.
        server.click("Alice", 14).run {
            assertHas("[Alice] [RB] Configs reloaded in")
            // Reload adds one command, so the count goes from 2 to 3.
            assertHas("13: PAPER \"History\" | Commands run: 3")
        }
        // Slot 13 opens the history; 36 is the Back button of its 45 slots.
        server.click("Alice", 13).assertHas("inventory \"History (1/1)\"")
        server.click("Alice", 36).assertHas("inventory \"Ragebaitinator\"")
        // From the main menu, slot 11 opens the players menu and slot 12 the overview.
        server.click("Alice", 11).assertHas("inventory \"Players (1/1)\"")
        server.click("Alice", 36)
        server.click("Alice", 12).assertHas("inventory \"Trolled players (1/1)\"")

        val alice = server.player("Alice")
        // Taking away history and reload drops their buttons from the next menu.
        alice.setPermission("ragebaitinator.commands.history", false)
        alice.setPermission("ragebaitinator.commands.reload", false)
        server.run("Alice: /rb gui", 3).run {
            // The two buttons left are centred in the row.
            assertHas("12: BOOK \"Players\"")
            assertHas("13: REDSTONE_TORCH \"Overview\"")
            assertHasNo("History")
            assertHasNo("Reload")
        }
        // Buttons move with the layout, so slot 13 now holds the overview.
        server.click("Alice", 13).assertHas("inventory \"Trolled players (1/1)\"")
    }

    @Test
    fun `the players menu opens a player, selects several, pages, and follows joins and quits`() = TestServer().use { server ->
        server.join("Alice", op = true)
        server.join("bob")
        server.join("Carol")
        server.run("Alice: /rb gui", 3)
        server.click("Alice", 11).run {
            // Five rows: the heads fill slots 0 to 35 in join order, and the bottom row holds the
            // controls.
            assertHas("[Alice] inventory \"Players (1/1)\" (45 slots)")
            assertHas("0: PLAYER_HEAD \"Alice\" | Active trolls: 0/")
            assertHas("1: PLAYER_HEAD \"bob\"")
            assertHas("2: PLAYER_HEAD \"Carol\"")
            assertHas("36: REDSTONE_BLOCK \"Back\"")
            assertHas("43: HOPPER \"Select all\"")
            // Continue only appears once a player is selected.
            assertHasNo("44: EMERALD_BLOCK")
        }
        // A right-click toggles a head's selection without opening the player.
        server.click("Alice", 1, "right").run {
            assertHas("1: PLAYER_HEAD \"bob (selected)\" | Active trolls: 0/")
            assertHas("None | Selected |  | Click to manage")
            assertHas("43: BARRIER \"Clear selection\"")
            assertHas("44: EMERALD_BLOCK \"Continue\" | Manage the 1 selected player(s).")
        }
        // A selected head is marked with an enchantment, which the printed line doesn't show.
        assertTrue(server.item("Alice", 1)!!.itemMeta!!.hasEnchants(), "a selected head glows")
        // A shift-click also selects, adding Carol for 2.
        server.click("Alice", 2, "shift").assertHas("Manage the 2 selected")
        // A second right-click on bob deselects him, leaving Carol.
        server.click("Alice", 1, "right").run {
            assertHas("1: PLAYER_HEAD \"bob\"")
            assertHas("Manage the 1 selected")
        }
        // With a selection, slot 43 clears it and turns back into Select all; clicked again, it
        // selects all three.
        server.click("Alice", 43).assertHas("43: HOPPER \"Select all\"")
        server.click("Alice", 43).assertHas("Manage the 3 selected")
        // Continue opens the target menu for the whole selection; 16 is its Back button.
        server.click("Alice", 44).assertHas("inventory \"Troll 3 players\"")
        server.click("Alice", 16).assertHas("inventory \"Players (1/1)\"")
        // A left-click on a head opens the target menu for that one player.
        server.click("Alice", 2).run {
            assertHas("inventory \"Troll Carol\"")
            assertHas("10: PLAYER_HEAD \"Carol\" | Active trolls: 0/")
        }
        server.click("Alice", 16)

        // The open menu redraws on a join: Dave takes the next slot, 3.
        server.run("join Dave", 3).assertHas("3: PLAYER_HEAD \"Dave\"")
        // On a quit the heads close up, and Carol keeps the selection she got from Select all.
        server.run("quit bob", 3).run {
            assertHas("1: PLAYER_HEAD \"Carol (selected)\"")
            assertHasNo("\"bob\"")
        }
        // 36 heads fit on a page.
        (1..35).forEach { server.run("join P%02d".format(it)) }
        // Alice, Carol and Dave plus 35 new players make 38. Page 1 ends at slot 35 with P33, and
        // P34 and P35 go to page 2.
        server.tick(3).run {
            assertHas("inventory \"Players (1/2)\"")
            assertHas("35: PLAYER_HEAD \"P33\"")
            assertHas("40: PAPER \"Page 1 of 2\"")
            assertHas("41: ARROW \"Next page\"")
            assertHas("42: SPECTRAL_ARROW \"Last page\"")
        }
        // Slot 41 pages forward. On the last page, next and last give way to first and previous at
        // 38 and 39.
        server.click("Alice", 41).run {
            assertHas("inventory \"Players (2/2)\"")
            assertHas("0: PLAYER_HEAD \"P34\"")
            assertHas("1: PLAYER_HEAD \"P35\"")
            assertHasNo("2: PLAYER_HEAD")
            assertHas("38: SPECTRAL_ARROW \"First page\"")
            assertHas("39: ARROW \"Previous page\"")
            assertHasNo(": ARROW \"Next page\"")
        }
        server.click("Alice", 39).assertHas("inventory \"Players (1/2)\"")
        server.click("Alice", 36).assertHas("inventory \"Ragebaitinator\"")
    }

    @Test
    fun `back from the target menu keeps its players selected`() = TestServer().use { server ->
        server.join("Alice", op = true)
        server.join("Bob")
        server.join("Carol")
        server.run("Alice: /rb gui", 3)
        server.click("Alice", 11)
        server.click("Alice", 1, "right")
        server.click("Alice", 2, "right")
        // Continue with Bob and Carol selected, then go Back.
        server.click("Alice", 44)
        server.click("Alice", 16).run {
            // Both heads are still selected after Back.
            assertHas("1: PLAYER_HEAD \"Bob (selected)\"")
            assertHas("2: PLAYER_HEAD \"Carol (selected)\"")
        }
    }

    @Test
    fun `the target menu of named players pardons them and falls back to the players once they are gone`() = TestServer().use { server ->
        // Dave may open the menus and pardon, and use no troll.
        val dave = server.join("Dave")
        // With only these two permissions, the target menu offers Pardon and Back but no troll
        // buttons.
        dave.setPermission("ragebaitinator.commands.gui", true)
        dave.setPermission("ragebaitinator.commands.pardon", true)
        server.join("Bob")
        server.join("Carol")
        server.run("Dave: /rb gui Bob,Carol", 3).run {
            assertHas("[Dave] inventory \"Troll 2 players\" (27 slots)")
            // Several targets share one head that counts them and lists their names.
            assertHas("10: PLAYER_HEAD \"2 players\" | Active trolls: 0 | Bob, Carol")
            assertHasNo("Browse trolls")
            assertHasNo("Active trolls\"")
            assertHas("14: FEATHER \"Pardon\"")
            assertHas("16: REDSTONE_BLOCK \"Back\"")
        }
        // Pardon runs for each target in turn, with one reply each.
        server.click("Dave", 14).run {
            assertHas("[Dave] [RB] 0 persistent troll(s) disabled for Bob")
            assertHas("[Dave] [RB] 0 persistent troll(s) disabled for Carol")
        }
        // The open target menu drops a player who quits.
        server.run("quit Bob", 3).assertHas("10: PLAYER_HEAD \"1 players\" | Active trolls: 0 | Carol")
        // Once no target is left, the menu falls back to the players menu.
        server.run("quit Carol", 3).assertHas("[Dave] inventory \"Players (1/1)\"")

        server.join("Bob")
        // A single target gets a menu titled with its name.
        server.run("Dave: /rb gui Bob", 3).run {
            assertHas("inventory \"Troll Bob\"")
            assertHas("10: PLAYER_HEAD \"Bob\"")
        }
        // Back from a target menu opened by command also leads to the players menu.
        server.click("Dave", 16).assertHas("inventory \"Players (1/1)\"")
    }

    @Test
    fun `the overview shows when nobody is trolled and goes back to the main menu`() = TestServer().use { server ->
        server.join("Alice", op = true)
        server.run("Alice: /rb gui", 3)
        server.click("Alice", 12).run {
            // The overview has six rows; its summary is at slot 4 and Back at 45.
            assertHas("[Alice] inventory \"Trolled players (1/1)\" (54 slots)")
            assertHas("4: REDSTONE_LAMP \"Overview\" | Players trolled: 0 | Trolls on: 0")
            // With nobody trolled it shows a notice and no Pardon all.
            assertHas("22: PAPER \"Nobody is trolled\"")
            assertHasNo("Pardon all")
        }
        server.click("Alice", 45).assertHas("inventory \"Ragebaitinator\"")
    }

    @Test
    fun `history lists the newest command first with who ran it and when, by pages, and redraws`() = TestServer().use { server ->
        server.join("Alice", op = true)
        // 36 pardons plus Alice's /rb gui make 37 entries: 36 on page 1, and the last pardon alone
        // on page 2.
        repeat(36) { server.run("rb pardon Alice") }
        server.run("Alice: /rb gui", 3)
        server.click("Alice", 13).run {
            assertHas("inventory \"History (1/2)\" (45 slots)")
            // The newest entry comes first; a player's entries use a head and the console's a
            // paper.
            assertHas("0: PLAYER_HEAD \"/ragebaitinator gui\" | By Alice | At ")
            assertHas("1: PAPER \"/ragebaitinator pardon Alice\" | By Server")
            // Only the shape of the time is checked, since its value changes with each run.
            assertTrue(any { Regex("At \\d\\d/\\d\\d/\\d{4} \\d\\d:\\d\\d:\\d\\d$").containsMatchIn(it) }, "no time in:\n$this")
            assertHas("41: ARROW \"Next page\"")
        }
        server.click("Alice", 41).run {
            assertHas("inventory \"History (2/2)\"")
            assertHas("0: PAPER \"/ragebaitinator pardon Alice\"")
            assertHasNo("1: PAPER")
        }
        // Slot 38 jumps back to the first page.
        server.click("Alice", 38).assertHas("inventory \"History (1/2)\"")
        // A command run while the history is open redraws it, with the new entry on top.
        server.run("rb info Alice", 3).run {
            assertHas("0: PAPER \"/ragebaitinator info Alice\" | By Server")
            assertHas("1: PLAYER_HEAD \"/ragebaitinator gui\"")
        }
        server.click("Alice", 36).assertHas("inventory \"Ragebaitinator\"")
    }

    @Test
    fun `a menu's items can't be taken and nothing can be put in`() = TestServer().use { server ->
        server.join("Alice", op = true)
        server.run("give Alice DIRT 4")
        server.run("Alice: /rb gui", 3)
        val alice = server.player("Alice")
        // Clicking a filler pane leaves the cursor empty and the pane in place.
        server.click("Alice", 0)
        assertEquals(Material.AIR, alice.itemOnCursor.type)
        assertEquals(Material.GRAY_STAINED_GLASS_PANE, server.item("Alice", 0)!!.type)
        // Raw slot 54 is the first hotbar slot below the 27 of the menu.
        server.click("Alice", 54, "shift")
        // The shift-click is refused: the four dirt stay in hotbar slot 0, and none enter the
        // menu.
        assertEquals(4, alice.inventory.getItem(0)!!.amount)
        assertTrue(alice.openInventory.topInventory.none { it?.type == Material.DIRT })
        // The player's own items still move.
        server.click("Alice", 54)
        assertEquals(Material.DIRT, alice.itemOnCursor.type)
        // A drag that touches a menu slot is refused as a whole, so all four dirt stay on the
        // cursor.
        server.run("drag Alice 0 55")
        assertEquals(4, alice.itemOnCursor.amount)
        assertEquals(Material.GRAY_STAINED_GLASS_PANE, server.item("Alice", 0)!!.type)
        // Raw slots 55 and 56 are hotbar slots 1 and 2, both the player's own, so the drag goes
        // through and splits the four evenly, two each.
        server.run("drag Alice 55 56")
        assertEquals(2, alice.inventory.getItem(2)!!.amount)
    }

    @Test
    fun `the browser switches tabs, searches through a chat prompt and runs a troll by a click`() = TestServer().use { server ->
        server.join("Alice", op = true)
        server.join("Bob")
        // With one target, the menu adds Browse trolls at slot 12.
        server.run("Alice: /rb gui Bob", 3).assertHas("12: BLAZE_POWDER \"Browse trolls\"")
        // The browser opens on the All tab, with the tabs along the top row and Search at 53.
        server.click("Alice", 12).run {
            assertHas("inventory \"Bob: All (1/")
            assertHas("0: REDSTONE_TORCH \"Active\" | 0 on Bob")
            assertHas("1: NETHER_STAR \"All\"")
            assertHas("53: COMPASS \"Search\"")
        }
        // The Active tab lists only the trolls on Bob, so it is empty for now.
        server.click("Alice", 0).run {
            assertHas("inventory \"Bob: Active (1/1)\"")
            assertHas("31: PAPER \"Nothing here\" | No troll is on Bob.")
        }
        // Search closes the window and asks for the term in chat.
        server.click("Alice", 53).run {
            assertHas("[Alice] inventory closed")
            assertHas("[Alice] [RB] Please enter a value for search")
        }
        // The answer is taken from chat and not broadcast; matching trolls start at slot 18.
        server.run("Alice: annoy", 3).run {
            assertHas("[Alice] [RB] Searching for annoy")
            assertHasNo("<Alice> annoy")
            assertHas("inventory \"Bob: Search \"annoy\" (1/1)\"")
            assertHas("18: VILLAGER_SPAWN_EGG \"annoy\"")
            assertHas("Toggle: off")
            assertHas("52: BARRIER \"Clear search\"")
        }
        // A click toggles it on Bob, and the browser redraws.
        server.click("Alice", 18).run {
            assertHas("[Alice] [RB] Bob is now hearing voices")
            assertHas("Toggle: on")
        }
        // Back on the Active tab, annoy now shows, since it is on.
        server.click("Alice", 0).assertHas("18: VILLAGER_SPAWN_EGG \"annoy\"")
        server.click("Alice", 53)
        // cancel returns to the browser on the tab it left, Active, with no search.
        server.run("Alice: cancel", 3).run {
            assertHas("[Alice] [RB] Cancelled.")
            assertHas("inventory \"Bob: Active (1/1)\"")
        }
        server.click("Alice", 53)
        server.run("Alice: lift", 3).assertHas("18: SLIME_BLOCK \"lift\"")
        // A left-click runs the troll at once: lift sends Bob up at 3, its default power.
        server.click("Alice", 18).assertHas("[Bob] velocity 0.0, 3.0, 0.0")
        // Slot 52 clears the search and returns to All.
        server.click("Alice", 52).assertHas("inventory \"Bob: All (1/")
        server.click("Alice", 53)
        // An empty answer sets no search.
        server.run("Alice: ", 3).run {
            assertHas("inventory \"Bob: All (1/")
            assertHasNo("Search \"\"")
        }
        // Each lore line is wrapped to 50 characters of its own.
        server.click("Alice", 53)
        server.run("Alice: mobmask", 3).assertHas("| another kind of mob to a player. Nobody else sees  | it. |")
        // Slot 45 goes back to the target menu.
        server.click("Alice", 45).assertHas("inventory \"Troll Bob\"")
    }

    @Test
    fun `the options menu steps, cycles, flips and takes typed values, then runs the command it shows`() = TestServer().use { server ->
        server.join("Alice", op = true)
        server.join("Bob")
        server.join("Carol")
        server.run("Alice: /rb gui Bob", 3)
        server.click("Alice", 12)
        server.click("Alice", 53)
        server.run("Alice: lift", 3)
        // A right-click opens the troll's options in four rows, showing the command that Confirm
        // would run.
        server.click("Alice", 18, "right").run {
            assertHas("inventory \"lift on Bob\" (36 slots)")
            assertHas("13: COMPARATOR \"Power\" | number (optional) | The power of the launch. | From 0.1 to 5 | Default: 3 | Value: 3")
            assertHas("Left-click +0.1, right-click -0.1")
            assertHas("31: EMERALD_BLOCK \"Confirm\" | Runs /rb lift Bob 3")
        }
        // Left and right clicks step by 0.1; a shift-click steps by 1, from 3 to 4 to 5.
        server.click("Alice", 13).assertHas("Value: 3.1 ")
        server.click("Alice", 13, "right").assertHas("Value: 3 ")
        server.click("Alice", 13, "shift").assertHas("Value: 4 ")
        server.click("Alice", 13, "shift").assertHas("Value: 5 ")
        // A drop asks for a typed value in chat instead.
        server.click("Alice", 13, "drop").assertHas("[Alice] [RB] Please enter a value for Power")
        server.run("Alice: high", 3).run {
            // A value that can't be read is refused, and the old one is kept.
            assertHas("[Alice] [RB] Invalid ")
            assertHas("Value: 5 ")
        }
        server.click("Alice", 13, "drop")
        server.run("Alice: 9", 3).run {
            // 9 is above the range, so the value is set to its top, 5.
            assertHas("[Alice] [RB] Set Power to 5")
            assertHas("Runs /rb lift Bob 5")
        }
        // Slot 29 resets the option to its default, 3.
        server.click("Alice", 29).assertHas("Runs /rb lift Bob 3")
        // Slot 31 confirms and runs the command shown.
        server.click("Alice", 31).assertHas("[Bob] velocity 0.0, 3.0, 0.0")

        // Slot 27 goes back to the browser with the search kept.
        server.click("Alice", 27).assertHas("inventory \"Bob: Search \"lift\"")
        server.click("Alice", 53)
        server.run("Alice: slap", 3)
        server.click("Alice", 18, "right").assertHas("13: COMPASS \"Direction\" | choice (optional)")
        // A left-click on a choice cycles forward from the default, and right-clicks cycle back.
        server.click("Alice", 13).assertHas("Runs /rb slap Bob 2 forward")
        server.click("Alice", 13, "right")
        server.click("Alice", 13, "right").assertHas("Runs /rb slap Bob 2 northwest")
        // A drop on a choice prints no new window, so nothing changed.
        assertTrue(server.click("Alice", 13, "drop").none { "inventory" in it }, "a drop changes no choice")

        server.click("Alice", 27)
        server.click("Alice", 53)
        server.run("Alice: swap", 3)
        // A required option has no default, so a left-click opens the options, and confirm waits.
        server.click("Alice", 18).run {
            assertHas("12: PAPER \"Player\" | player (required)")
            assertHas("No value")
            assertHas("13: GRAY_DYE \"Swap Inventories: false\"")
            // Confirm stays a barrier while a required value is missing.
            assertHas("31: BARRIER \"Missing values\"")
        }
        server.click("Alice", 12)
        server.run("Alice: Nobody", 3).run {
            // An unknown name is refused, and the value stays unset.
            assertHas("[Alice] [RB] Player(s) not found")
            assertHas("31: BARRIER")
        }
        server.click("Alice", 12)
        // cancel also leaves it unset.
        server.run("Alice: cancel", 3).assertHas("No value")
        server.click("Alice", 12)
        // Carol fills the value, and the boolean's default, false, shows in the command.
        server.run("Alice: Carol", 3).assertHas("Runs /rb swap Bob Carol false")
        // A click on the dye flips the boolean.
        server.click("Alice", 13).assertHas("13: LIME_DYE \"Swap Inventories: true\"")
        server.click("Alice", 31).run {
            // Confirm swaps Bob and Carol, which teleports both.
            assertHas("[Bob] teleported")
            assertHas("[Carol] teleported")
        }
    }

    @Test
    fun `the overview lists trolled players most-trolled first and pardons them all`() = TestServer().use { server ->
        server.join("Alice", op = true)
        server.join("Bob")
        server.join("Carol")
        // Bob and Carol get annoy, and Carol also gets invert: 2 players with 3 trolls on.
        server.run("rb annoy Bob,Carol")
        server.run("rb invert Carol")
        server.run("Alice: /rb gui", 3).assertHas("12: REDSTONE_TORCH \"Overview\" | Players being trolled: 2")
        server.click("Alice", 12).run {
            assertHas("4: REDSTONE_LAMP \"Overview\" | Players trolled: 2 | Trolls on: 3")
            assertHas("8: FEATHER \"Pardon all\"")
            // Heads are sorted most-trolled first, so Carol with 2 comes before Bob with 1.
            assertHas("9: PLAYER_HEAD \"Carol\" | Active trolls: 2/")
            assertHas("10: PLAYER_HEAD \"Bob\" | Active trolls: 1/")
            assertHas("Click for their active trolls")
        }
        // A left-click on a head opens that player's Active tab.
        server.click("Alice", 10).run {
            assertHas("inventory \"Bob: Active (1/1)\"")
            assertHas("18: VILLAGER_SPAWN_EGG \"annoy\"")
        }
        server.run("Alice: /rb gui", 3)
        server.click("Alice", 12)
        // A right-click opens the player's target menu instead.
        server.click("Alice", 9, "right").assertHas("inventory \"Troll Carol\"")
        // Back from there leads to the players menu, whose Back at 36 leads to the main menu,
        // before the overview opens again.
        server.click("Alice", 16)
        server.click("Alice", 36)
        server.click("Alice", 12)
        // Pardon all pardons each trolled player in the listed order, then redraws the empty
        // overview.
        server.click("Alice", 8).run {
            assertHas("[Alice] [RB] 2 persistent troll(s) disabled for Carol")
            assertHas("[Alice] [RB] 1 persistent troll(s) disabled for Bob")
            assertHas("22: PAPER \"Nobody is trolled\"")
        }
    }
}
