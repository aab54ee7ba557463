package sn.inpr.ragebaitinator

import java.io.File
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
        server.run("rb nosuch").assertHas("[console] [RB] Command not found.")
        server.run("rb Help").assertHas("Command not found.")
    }

    @Test
    fun `a player without permission is refused, and a missing argument shows the usage`() = TestServer().use { server ->
        server.join("Bob")
        server.run("Bob: /rb help").assertHas("[Bob] [RB] You don't have permission")
        server.run("rb info").assertHas("[console] [RB] Usage: /rb info <player>")
    }

    @Test
    fun `help shows the overview, a category and the pages, whose size reload reads anew`() = TestServer().use { server ->
        server.run("rb help").run {
            assertHas("Available commands:")
            assertHas("- /rb cannon [power=0] [speed=1] [ticks=80]: Shoots a primed TNT")
        }
        server.run("rb help explosives").assertHas("No commands are available")
        server.run("rb help nosuch").assertHas("Unknown category")

        File("plugins/Ragebaitinator/config.yml").writeText("commands:\n  help:\n    pageSize: 3\n")
        server.run("rb reload").assertHas("[RB] Configs reloaded in")
        val page = server.run("rb help all 2")
        page.assertHas("Page 2 of ")
        assertEquals(3, page.count { it.startsWith("[console] - /rb ") })
        assertTrue(server.run("rb help 99").any { Regex("Page (\\d+) of \\1$").containsMatchIn(it) })
    }

    @Test
    fun `info describes a player`() = TestServer().use { server ->
        server.join("Alice")
        server.player("Alice").health = 17.5
        server.run("rb info Alice").run {
            assertHas("Info on Alice:")
            assertHas("Health: 17.5, Food: 20, Gamemode: survival")
            assertHas("World: world at 0 64 0")
            assertHas("Active trolls (0): None")
        }
    }

    @Test
    fun `pardon answers to its name and its alias`() = TestServer().use { server ->
        server.join("Alice")
        server.run("rb pardon Alice").assertHas("0 persistent troll(s) disabled for Alice")
        server.run("rb stop Alice").assertHas("0 persistent troll(s) disabled for Alice")
        server.run("rb pardon Nobody").assertHas("No player matches that.")
    }

    @Test
    fun `history keeps the commands in SQLite across a restart`() {
        TestServer().use { server ->
            server.join("Alice", op = true)
            server.run("Alice: /rb info Alice")
            server.run("rb pardon Alice")
            server.run("rb nosuch")
        }
        TestServer(keepData = true).use { server ->
            val history = server.run("rb history")
            history.assertHas("Page 1 of 1")
            history.assertHas("- Alice: /ragebaitinator info Alice")
            history.assertHas("- Server: /ragebaitinator pardon Alice")
            history.assertHasNo("nosuch")
            assertTrue(history.indexOfFirst { "pardon" in it } < history.indexOfFirst { "info Alice" in it }, "newest first")
            server.run("rb history 1 Alice").assertHasNo("pardon")
            server.run("rb history 1 Nobody").assertHas("No command history found")
        }
    }

    @Test
    fun `random suggests or runs a troll the sender may use`() = TestServer().use { server ->
        server.join("Alice")
        server.run("rb random").assertHas("How about ")
        server.run("rb random Alice").assertHas("Running ")
        server.run("rb random Nobody").assertHas("No player matches that.")
    }

    @Test
    fun `cannon and comet fire from a player's eyes and are refused from the console`() = TestServer().use { server ->
        val alice = server.join("Alice", op = true)
        server.run("Alice: /rb cannon 2 1 40", ticks = 0).assertHas("[world] spawned TNTPrimed")
        val tnt = alice.world.getEntitiesByClass(TNTPrimed::class.java).single()
        assertEquals(64 + 1.62, tnt.location.y, 1e-9)
        assertEquals(40, tnt.fuseTicks)
        assertEquals(2f, tnt.yield)
        server.tick(40).assertHas("[world] explosion of power 2.0")

        server.run("Alice: /rb comet 3 2", ticks = 0).assertHas("[world] spawned Fireball")
        val fireball = alice.world.getEntitiesByClass(Fireball::class.java).single()
        assertEquals(3f, fireball.yield)
        assertEquals(2.0, fireball.velocity.length(), 1e-9)

        server.run("rb cannon").assertHas("[console] [RB] Only a player can use this command.")
        server.run("rb comet").assertHas("[console] [RB] Only a player can use this command.")
    }

    @Test
    fun `target selectors pick players`() = TestServer().use { server ->
        server.join("Alice", op = true)
        server.join("Bob")
        server.join("Carol")
        server.player("Carol").teleport(server.player("Alice").location.add(50.0, 0.0, 0.0))

        val all = server.run("Alice: /rb info @a")
        all.assertHas("Info on Bob:")
        all.assertHasNo("Info on Alice:")
        val excluded = server.run("rb info @e,-Bob")
        excluded.assertHas("Info on Alice:")
        excluded.assertHasNo("Info on Bob:")
        server.run("rb info trolled").assertHas("No player matches that.")
        val near = server.run("Alice: /rb info radius=10")
        near.assertHas("Info on Bob:")
        near.assertHasNo("Info on Carol:")
        server.run("rb info radius=10").assertHas("No player matches that.")
    }

    @Test
    fun `tab completion offers commands, players and selectors`() = TestServer().use { server ->
        server.join("Alice")
        server.join("Bob")
        val console = server.server.consoleSender
        assertEquals(listOf("help", "history"), server.server.tabComplete(console, "rb h").sorted())
        assertTrue("Alice" in server.server.tabComplete(console, "rb info "))
        assertEquals(listOf("Alice,-Bob"), server.server.tabComplete(console, "rb info Alice,-B"))
    }

    @Test
    fun `placeholders answer through the registered expansion`() = TestServer().use { server ->
        val alice = server.join("Alice")
        assertTrue(Regex("None 0 [1-9]\\d* [1-9]\\d*").matches(PlaceholderAPI.setPlaceholders(alice,
            "%ragebaitinator_active% %ragebaitinator_enabledcount% %ragebaitinator_totalcount% %ragebaitinator_totaltogglecount%")))
        assertEquals("%ragebaitinator_nosuch%", PlaceholderAPI.setPlaceholders(alice, "%ragebaitinator_nosuch%"))
    }
}
