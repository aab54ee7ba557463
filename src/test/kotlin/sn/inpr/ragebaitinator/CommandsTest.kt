/*
 * Starts a new TestServer for each test and runs the plug-in's commands through it, as console
 * lines or as "Name: /command" lines. It then checks the printed lines with assertHas and
 * assertHasNo. Each run returns the lines the server printed, so a test can also join, count or
 * search them by position. Two tests open a second server with keepData = true to read what SQLite
 * kept from the first, one of them after filling command_history directly over JDBC. Other tests
 * inspect the entities and placeholder values the commands leave behind, and the tab completions
 * offered.
 */
package sn.inpr.ragebaitinator

import java.io.File
import java.sql.DriverManager
import me.clip.placeholderapi.PlaceholderAPI
import org.bukkit.entity.Fireball
import org.bukkit.entity.TNTPrimed
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

/** The plug-in's own commands, run as the console and as players of the stand-in server. */
class CommandsTest {

    @Test
    fun `a missing or unknown sub-command is not found`() = TestServer().use { server ->
        server.run("rb").assertHas("[console] [RB] Command not found.")
        // An unknown name gets the same reply as no sub-command at all.
        server.run("rb nosuch").assertHas("[console] [RB] Command not found.")
        // The lookup is case-sensitive, so "Help" does not reach help.
        server.run("rb Help").assertHas("Command not found.")
        // A literal percent sign doesn't keep a later placeholder from being filled in.
        val language = File("plugins/Ragebaitinator/language.yml")
        // The edit goes to the copy in the data folder, and the default text must appear there
        // exactly for replace to change anything. "%plugin%" is then expected as the plug-in's
        // name, while "100% " stays as typed.
        language.writeText(language.readText().replace("&cCommand not found.", "&c100% lost, %plugin% has no such command."))
        // Without reload the old message would still be shown, since language.yml is only read
        // again here.
        server.run("rb reload")
        server.run("rb nosuch").assertHas("[console] [RB] 100% lost, Ragebaitinator has no such command.")
    }

    @Test
    fun `a player without permission is refused, and a missing argument shows the usage`() = TestServer().use { server ->
        server.join("Bob")
        // Bob joined without op, so even help is refused.
        server.run("Bob: /rb help").assertHas("[Bob] [RB] You don't have permission")
        // The permission check comes before the arguments: info with no player is refused, not
        // answered with its usage.
        server.run("Bob: /rb info").assertHas("[Bob] [RB] You don't have permission")
        // The console has the permission, so the missing <player> yields the usage line.
        server.run("rb info").assertHas("[console] [RB] Usage: /rb info <player>")
    }

    @Test
    fun `help shows the overview, a category and the pages, whose size reload reads anew`() = TestServer().use { server ->
        server.run("rb help").run {
            assertHas("Available commands:")
            // Optional arguments are shown in brackets with their defaults.
            assertHas("- /rb cannon [power=0] [speed=1] [ticks=80]: Shoots a primed TNT")
        }
        // A category narrows the list to its commands; required arguments show in angle brackets.
        server.run("rb help explosives").assertHas("- /rb boom <player> [power=0]: Makes a player explode.")
        server.run("rb help nosuch").assertHas("Unknown category")

        // Overwrites config.yml with only a page size. The file now exists, so reload reads it
        // instead of copying the jar's, and any key read with a default gets that default.
        File("plugins/Ragebaitinator/config.yml").writeText("commands:\n  help:\n    pageSize: 3\n")
        server.run("rb reload").assertHas("[RB] Configs reloaded in")
        val page = server.run("rb help all 2")
        // Takes the page count from the "Page 2 of N" line, so the asserts below don't depend on
        // how many commands exist.
        val pages = Regex("Page 2 of (\\d+)").find(page.joinToString("\n"))!!.groupValues[1]
        // With pageSize 3, page 2 holds exactly three command lines.
        assertEquals(3, page.count { it.startsWith("[console] - /rb ") })
        // A page that isn't a number falls back to page 1.
        server.run("rb help all x").assertHas("Page 1 of $pages")
        // A page past the end shows the last one; here the number comes right after help, with no
        // category.
        server.run("rb help 99").assertHas("Page $pages of $pages")
    }

    @Test
    fun `info describes a player`() = TestServer().use { server ->
        server.join("Alice")
        server.player("Alice").health = 17.5
        server.run("rb info Alice").run {
            assertHas("Info on Alice:")
            // Food 20 and survival are what a freshly joined player has here; only the health was
            // changed.
            assertHas("Health: 17.5, Food: 20, Gamemode: survival")
            assertHas("World: world at 0 64 0")
            assertHas("Active trolls (0): None")
        }
    }

    @Test
    fun `pardon answers to its name and its alias`() = TestServer().use { server ->
        server.join("Alice")
        // Nothing is on Alice, so the count is 0.
        server.run("rb pardon Alice").assertHas("0 persistent troll(s) disabled for Alice")
        // stop is an alias of pardon.
        server.run("rb stop Alice").assertHas("0 persistent troll(s) disabled for Alice")
        server.run("rb pardon Nobody").assertHas("No player matches that.")
    }

    @Test
    fun `history keeps the commands in SQLite across a restart`() {
        // The first server records commands and closes; the second must find them in the database
        // file.
        TestServer().use { server ->
            server.join("Alice", op = true)
            server.run("Alice: /rb info Alice")
            server.run("rb pardon Alice")
            // An unknown sub-command is expected not to be stored.
            server.run("rb nosuch")
        }
        // keepData keeps the plug-in folder, so the SQLite file from the first run is read again.
        TestServer(keepData = true).use { server ->
            val history = server.run("rb history")
            history.assertHas("Page 1 of 1")
            // Entries are stored with the full command name, not the rb alias, under the player
            // who ran them.
            history.assertHas("- Alice: /ragebaitinator info Alice")
            // Commands from the console are listed as Server.
            history.assertHas("- Server: /ragebaitinator pardon Alice")
            history.assertHasNo("nosuch")
            // Pardon was run later, so with the newest first it must come before info.
            assertTrue(history.indexOfFirst { "pardon" in it } < history.indexOfFirst { "info Alice" in it }, "newest first")
            // The second argument filters by who ran the command; pardon was run by the console,
            // not by Alice.
            server.run("rb history 1 Alice").assertHasNo("pardon")
            // The filter "!!" keeps the console's entries and drops Alice's.
            server.run("rb history 1 !!").run {
                assertHas("- Server: /ragebaitinator pardon Alice")
                assertHasNo("- Alice:")
            }
            server.run("rb history 1 Nobody").assertHas("No command history found")
        }
    }

    @Test
    fun `history is read whole while the next commands are recorded`() {
        // Starting and closing a server once creates the database and its table before rows are
        // written to it directly.
        TestServer().close()
        DriverManager.getConnection("jdbc:sqlite:plugins/Ragebaitinator/sqlite.db").use { db ->
            db.autoCommit = false
            db.prepareStatement("INSERT INTO command_history (player, command, timestamp) VALUES (?, 'ragebaitinator help', 0)").use { insert ->
                repeat(300_000) { insert.setString(1, "P$it"); insert.addBatch() }
                insert.executeBatch()
            }
            db.commit()
        }
        TestServer(keepData = true).use { server ->
            server.join("Alice", op = true)
            repeat(10) {
                // Each run sends three lines, so a long history read overlaps info commands being
                // recorded. A ConcurrentModificationException in the output would mean the read
                // and a write clashed.
                server.run("Alice: /rb info Alice\nAlice: /rb history 1 Alice\nAlice: /rb info Alice").run {
                    assertHasNo("ConcurrentModificationException")
                    assertHas("[Alice] History:")
                }
            }
        }
    }

    @Test
    fun `random suggests or runs a troll the sender may use`() = TestServer().use { server ->
        server.join("Alice", op = true)
        server.join("Bob")
        // Without a target, the console only gets a suggestion.
        server.run("rb random").assertHas("[console] [RB] How about ")
        // For Alice, who joined as op, no troll qualifies.
        server.run("rb random Alice").assertHas("There is no troll that can be run on them")
        // Bob has no op, and a troll is run on him.
        server.run("rb random Bob").assertHas("[console] [RB] Running ")
        server.run("rb random Nobody").assertHas("No player matches that.")
    }

    @Test
    fun `cannon and comet fire from a player's eyes and are refused from the console`() = TestServer().use { server ->
        val alice = server.join("Alice", op = true)
        // ticks = 0 lets the TNT be inspected before any tick moves or detonates it; the arguments
        // are power 2, speed 1 and fuse 40.
        server.run("Alice: /rb cannon 2 1 40", ticks = 0).assertHas("[world] spawned TNTPrimed")
        val tnt = alice.world.getEntitiesByClass(TNTPrimed::class.java).single()
        // Spawned at eye height: Alice stands at y 64, and her eyes are 1.62 above that.
        assertEquals(64 + 1.62, tnt.location.y, 1e-9)
        assertEquals(40, tnt.fuseTicks)
        assertEquals(2f, tnt.yield)
        // After the 40-tick fuse it explodes with the power given.
        server.tick(40).assertHas("[world] explosion of power 2.0")

        // comet 3 2 is power 3 and speed 2, seen below as yield 3 and a velocity of length 2.
        server.run("Alice: /rb comet 3 2", ticks = 0).assertHas("[world] spawned Fireball")
        val fireball = alice.world.getEntitiesByClass(Fireball::class.java).single()
        assertEquals(3f, fireball.yield)
        assertEquals(2.0, fireball.velocity.length(), 1e-9)

        // Both fire from a player's eyes, so the console is refused.
        server.run("rb cannon").assertHas("[console] [RB] Only a player can use this command.")
        server.run("rb comet").assertHas("[console] [RB] Only a player can use this command.")
    }

    @Test
    fun `target selectors pick players`() = TestServer().use { server ->
        server.join("Alice", op = true)
        server.join("Bob")
        server.join("Carol")
        // Carol is moved 50 blocks along x, out of a 10-block radius around Alice.
        server.player("Carol").teleport(server.player("Alice").location.add(50.0, 0.0, 0.0))

        // @a from Alice covers the other players but not Alice herself.
        val all = server.run("Alice: /rb info @a")
        all.assertHas("Info on Bob:")
        all.assertHasNo("Info on Alice:")
        // A comma joins terms, and a leading minus removes Bob from the set.
        val excluded = server.run("rb info @e,-Bob")
        excluded.assertHas("Info on Alice:")
        excluded.assertHasNo("Info on Bob:")
        // trolled matches only players with a troll on, and nobody has one.
        server.run("rb info trolled").assertHas("No player matches that.")
        // radius=10 is measured from Alice: Bob, at the same spawn point, is inside it, and Carol
        // is not.
        val near = server.run("Alice: /rb info radius=10")
        near.assertHas("Info on Bob:")
        near.assertHasNo("Info on Carol:")
        // The console has no position, so radius matches nobody.
        server.run("rb info radius=10").assertHas("No player matches that.")
    }

    @Test
    fun `tab completion offers commands, players and selectors`() = TestServer().use { server ->
        server.join("Alice")
        server.join("Bob")
        val console = server.server.consoleSender
        // Sub-command completion keeps only the names that start with what was typed.
        assertTrue(server.server.tabComplete(console, "rb h").run { containsAll(listOf("help", "history")) && all { it.startsWith("h") } })
        assertTrue("Alice" in server.server.tabComplete(console, "rb info "))
        // Only the last comma-separated term is completed, and the text before it is kept in the
        // suggestion.
        assertEquals(listOf("Alice,-Bob"), server.server.tabComplete(console, "rb info Alice,-B"))
    }

    @Test
    fun `placeholders answer through the registered expansion`() = TestServer().use { server ->
        val bob = server.join("Bob")
        fun placeholder(name: String) = PlaceholderAPI.setPlaceholders(bob, "%ragebaitinator_$name%")
        assertEquals("None", placeholder("active"))
        val toggles = placeholder("totaltogglecount").toInt()
        // The total must equal the one-time trolls plus the toggles.
        assertEquals(placeholder("totalcount").toInt(), placeholder("totaloncecount").toInt() + toggles)
        // annoy is a toggle, so turning it on for Bob moves one toggle from disabled to enabled.
        server.run("rb annoy Bob")
        assertEquals("annoy", placeholder("active"))
        assertEquals("1", placeholder("enabledcount"))
        assertEquals("${toggles - 1}", placeholder("disabledcount"))
        assertEquals("true", placeholder("annoy"))
        // An unknown placeholder name is left in the text unchanged.
        assertEquals("%ragebaitinator_nosuch%", placeholder("nosuch"))
    }
}
