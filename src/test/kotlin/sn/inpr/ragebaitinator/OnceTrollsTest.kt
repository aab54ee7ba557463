/*
 * Runs each one-shot troll command on a player who has joined a fresh TestServer, then checks the
 * printed lines and the player's and world's state afterwards. TestServer.run sends a console
 * line, advances the given ticks (one by default) and returns only the lines printed meanwhile, so
 * each assertion sees just what that command caused. Passing ticks = 0 reads a result before the
 * server advances, which the anvil, burn, creep and trip tests rely on. Every test opens and
 * closes its own server. Only the last test starts a second server on the world the first one left
 * behind.
 */
package sn.inpr.ragebaitinator

import java.io.File
import org.bukkit.Material
import org.bukkit.entity.Cow
import org.bukkit.entity.Creeper
import org.bukkit.entity.FallingBlock
import org.bukkit.entity.Item
import org.bukkit.entity.Player
import org.bukkit.inventory.ItemStack
import org.bukkit.util.Vector
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertNotEquals
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertSame
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

/** The once-trolls, run from the console on Bob (Alice is an operator, so immune to them all). */
class OnceTrollsTest {

    /**
     * Reads the block type in the world named "world"; the !! fails the test at once if no such
     * world is loaded.
     */
    private fun TestServer.block(x: Int, y: Int, z: Int) = server.getWorld("world")!!.getBlockAt(x, y, z).type

    /**
     * Compares by the distance between the actual and expected vectors, so all three components
     * must match within 1e-9; the message prints the actual velocity.
     */
    private fun assertVelocity(x: Double, y: Double, z: Double, player: Player) =
        assertEquals(0.0, player.velocity.distance(Vector(x, y, z)), 1e-9, "velocity ${player.velocity}")

    @Test
    fun `anvil drops a lethal anvil while the target cannot move away`() = TestServer().use { server ->
        val bob = server.join("Bob")
        // With ticks = 0 the spawn and the console message are read before the falling block has
        // moved at all.
        server.run("rb anvil Bob", ticks = 0).run {
            assertHas("[world] spawned FallingBlock")
            assertHas("[console] [RB] Dropped an anvil on Bob")
        }
        // While the anvil falls, a move three blocks east is undone, putting Bob back at the spawn
        // point 0.5, 64.0, 0.5.
        server.run("move Bob ~3 ~ ~").assertHas("[Bob] moved back to 0.5, 64.0, 0.5")
        // Turning to yaw 90 in place is allowed, so no "moved back" line appears.
        server.run("move Bob ~ ~ ~ 90").assertHasNo("moved back")
        // A second anvil on the same player is refused while the first one is still falling.
        server.run("rb anvil Bob").assertHas("An anvil must not already be falling on this player.")
        // Twenty-five ticks are enough for the anvil to land; afterwards Bob is dead and no
        // FallingBlock entity remains in the world.
        server.tick(25).assertHas("sound block.anvil.land")
        assertTrue(bob.isDead)
        assertTrue(server.server.getWorld("world")!!.getEntitiesByClass(FallingBlock::class.java).isEmpty())
    }

    @Test
    fun `boom explodes the target, who dies`() = TestServer().use { server ->
        val bob = server.join("Bob")
        // The second argument, 2, is the explosion power, and it shows in the blast line at Bob's
        // spawn spot.
        server.run("rb boom Bob 2").run {
            assertHas("[world] explosion of power 2.0 at 0.5, 64.0, 0.5")
            assertHas("[console] [RB] Bob has now inexplicably exploded")
        }
        assertTrue(bob.isDead)
    }

    @Test
    fun `burn sets the target on fire for 20 to 1200 ticks`() = TestServer().use { server ->
        val bob = server.join("Bob")
        // Without a length the fire lasts 100 ticks, which both the message and fireTicks confirm.
        server.run("rb burn Bob", ticks = 0).assertHas("[console] [RB] Bob has been set on fire for 100 tick(s)!")
        assertEquals(100, bob.fireTicks)
        // A length of 5 is raised to the 20-tick floor. The 9999 on the next line is cut to the
        // 1200-tick ceiling.
        server.run("rb burn Bob 5", ticks = 0).assertHas("on fire for 20 tick(s)!")
        assertEquals(20, bob.fireTicks)
        server.run("rb burn Bob 9999", ticks = 0)
        assertEquals(1200, bob.fireTicks)
    }

    /** Runs the troll on Bob high in the air, checks its blocks, then sees them go on his quit and on his death. */
    private fun restoredOnQuitAndDeath(troll: String, message: String, placed: Map<Triple<Int, Int, Int>, Material>) =
        TestServer().use { server ->
            for (leave in listOf("quit Bob", "kill")) {
                // Bob joins again on every pass, because the first pass makes him quit.
                val bob = server.join("Bob")
                // At y 200 the blocks around Bob start as air, so every listed block can only have
                // been placed by the troll.
                server.run("move Bob 0.5 200 0.5")
                server.run("rb $troll Bob").assertHas(message)
                placed.forEach { (at, material) -> assertEquals(material, server.block(at.first, at.second, at.third), "$at") }
                // No kill command is sent: setting health to 0.0 makes Bob die, while "quit Bob"
                // goes through the console.
                if (leave == "kill") bob.health = 0.0 else server.run(leave)
                // Every listed position must be air again once Bob has left or died.
                placed.keys.forEach { assertEquals(Material.AIR, server.block(it.first, it.second, it.third), "$it after $leave") }
            }
        }

    @Test
    fun `bury puts stone around the target, restored on quit and on death`() {
        // With Bob at y 200, bury puts stone at y 196 under him and at y 198 and 199 beside him,
        // as the listed positions show.
        restoredOnQuitAndDeath("bury", "[console] [RB] Buried Bob ALIVE",
            mapOf(Triple(0, 196, 0) to Material.STONE, Triple(1, 199, 0) to Material.STONE, Triple(0, 198, -1) to Material.STONE))
        TestServer().use { server ->
            val bob = server.join("Bob")
            server.run("move Bob 0.5 200 0.5")
            server.run("rb bury Bob")
            // Bury lowers Bob by three blocks, from y 200 to 197.
            assertEquals(197.0, bob.location.y)
            // A second bury on a player who is already buried is refused.
            server.run("rb bury Bob").assertHas("This player must not already be buried.")
        }
    }

    @Test
    fun `hottub makes a lava pool in a stone bowl, restored on quit and on death`() =
        restoredOnQuitAndDeath("hottub", "[console] [RB] Bob has been dropped into a nice and warm hot tub",
            mapOf(Triple(0, 199, 0) to Material.LAVA, Triple(-1, 199, 1) to Material.LAVA, Triple(0, 198, 1) to Material.STONE,
                Triple(2, 199, 1) to Material.STONE, Triple(-1, 199, -2) to Material.STONE))

    @Test
    fun `credits, demo and spook send the target alone their game state`() = TestServer().use { server ->
        server.join("Alice", op = true)
        server.join("Bob")
        // Each game-state troll sends one ChangeGameState packet, with its own reason and value,
        // to Bob alone. Alice is online as an operator and receives no packet.
        for ((troll, packet, message) in listOf(
            Triple("credits", "reason=WIN_GAME value=1.0", "Rolled the credits for Bob"),
            Triple("demo", "reason=DEMO_EVENT value=0.0", "Sent demo message to Bob"),
            Triple("spook", "reason=PLAY_ELDER_GUARDIAN_MOB_APPEARANCE value=0.0", "Spooked Bob"),
        )) server.run("rb $troll Bob").run {
            assertHas("[Bob] packet ChangeGameState $packet")
            assertHasNo("[Alice] packet")
            assertHas("[console] [RB] $message")
        }
    }

    @Test
    fun `creep's harmless creepers blow up without breaking blocks, the others break them`() = TestServer().use { server ->
        val bob = server.join("Bob")
        // With ticks = 0 the four creepers are counted as they spawn, before any fuse has run.
        server.run("rb creep Bob", ticks = 0).run {
            assertEquals(4, count { "[world] spawned Creeper" in it })
            assertHas("goes after Bob")
            assertHas("[console] [RB] Bob is now playing with explosives")
        }
        val creepers = bob.world.getEntitiesByClass(Creeper::class.java)
        // Every spawned creeper is powered and targets Bob.
        assertTrue(creepers.all { it.isPowered && it.target == bob })
        // Bob attacks the first creeper by entity id, yet its health stays at 20.0.
        server.run("attack Bob #${creepers[0].entityId}")
        assertEquals(20.0, creepers[0].health)
        // Within 20 ticks all four creepers explode at power 2.0 without a "blocks broken" line,
        // and none of them is left afterwards.
        server.tick(20).run {
            assertEquals(4, count { "[world] explosion of power 2.0" in it })
            assertHasNo("blocks broken")
        }
        assertTrue(bob.world.getEntitiesByClass(Creeper::class.java).isEmpty())

        // The blasts killed Bob, so he must respawn before the next creep can target him.
        server.run("respawn Bob")
        // With false the blast is at power 6.0, and afterwards the block under the spawn point,
        // (0, 63, 0), is air.
        server.run("rb creep Bob false", ticks = 20).assertHas("[world] explosion of power 6.0")
        assertEquals(Material.AIR, server.block(0, 63, 0))
    }

    @Test
    fun `fakedamage hurts only on the target's screen`() = TestServer().use { server ->
        val bob = server.join("Bob")
        // Health is set below full so that real damage would show; the check at the end confirms
        // it is still 15.0.
        bob.health = 15.0
        server.run("rb fakedamage Bob").run {
            assertHas("[Bob] packet DamageEvent entityId=${bob.entityId}")
            assertHas("[console] [RB] Sent fake damage to Bob")
        }
        assertEquals(15.0, bob.health)
    }

    @Test
    fun `fakeop and fakedeop tell the target alone of an operator change`() = TestServer().use { server ->
        server.join("Alice", op = true)
        val bob = server.join("Bob")
        // The third argument, Steve, is the name shown as the one who made Bob an operator.
        server.run("rb fakeop Bob Steve").run {
            assertHas("[Bob] [Steve: Made Bob a server operator]")
            assertHasNo("[Alice] [Steve")
            assertHas("[console] [RB] Bob has been \"opped\".")
        }
        // Without a name the message names "Server" instead.
        server.run("rb fakedeop Bob").run {
            assertHas("[Bob] [Server: Made Bob no longer a server operator]")
            assertHas("[console] [RB] Bob has been \"de-opped\".")
        }
        // Both messages were fake, so Bob is still not an operator.
        assertFalse(bob.isOp)
    }

    @Test
    fun `flip turns the target around and keeps their motion`() = TestServer().use { server ->
        val bob = server.join("Bob")
        // This velocity must survive the turn from yaw 0 to yaw 180.
        bob.velocity = Vector(1.0, 0.5, 0.0)
        server.run("rb flip Bob").assertHas("[console] [RB] Bob has been flipped")
        assertEquals(180f, bob.location.yaw)
        assertVelocity(1.0, 0.5, 0.0, bob)
    }

    @Test
    fun `hiss plays a creeper's fuse two blocks behind the target, to them alone`() = TestServer().use { server ->
        server.join("Alice", op = true)
        server.join("Bob")
        server.run("rb hiss Bob").run {
            assertHas("[Bob] packet SoundEffect sound=minecraft:entity.creeper.primed soundCategory=HOSTILE")
            // Bob stands at z 0.5 facing yaw 0, toward +z, so two blocks behind him is z 0.5 − 2 =
            // −1.5.
            assertHas("y=64.0, z=-1.5] volume=1.0 pitch=0.5")
            assertHasNo("[Alice] packet")
            assertHas("[console] [RB] Gave Bob the scare of their life")
        }
    }

    @Test
    fun `lift launches the target with a power of 0,1 to 5`() = TestServer().use { server ->
        val bob = server.join("Bob")
        server.run("rb lift Bob").assertHas("[console] [RB] Launched Bob")
        // The default lift leaves an upward velocity of 3.0.
        assertVelocity(0.0, 3.0, 0.0, bob)
        // The velocity is not cleared first. The expected 8.0 is the earlier 3.0 plus 5, the value
        // that power 9 is capped at.
        server.run("rb lift Bob 9")
        assertVelocity(0.0, 8.0, 0.0, bob)
        // The velocity is cleared so the 0.01 lift shows on its own; it is raised to the floor of
        // 0.1.
        bob.velocity = Vector()
        server.run("rb lift Bob 0.01")
        assertVelocity(0.0, 0.1, 0.0, bob)
    }

    @Test
    fun `lure turns the creatures within 100 blocks on the target`() = TestServer().use { server ->
        val bob = server.join("Bob")
        // One cow stands 40 blocks away, inside the 100-block range. The other stands 300 blocks
        // away, outside it.
        val near = bob.world.spawn(bob.location.add(40.0, 0.0, 0.0), Cow::class.java)
        val far = bob.world.spawn(bob.location.add(300.0, 0.0, 0.0), Cow::class.java)
        server.run("rb lure Bob").run {
            assertHas("[world] Cow#${near.entityId} goes after Bob")
            assertHas("[console] [RB] Bob is now universally hated")
        }
        assertSame(bob, near.target)
        assertNull(far.target)
    }

    @Test
    fun `popup opens a random inventory for the target`() = TestServer().use { server ->
        val bob = server.join("Bob")
        server.run("rb popup Bob").run {
            assertHas("[Bob] inventory")
            assertHas("[console] [RB] Opened a random inventory menu for Bob")
        }
        val top = bob.openInventory.topInventory
        // The inventory type is checked by name against six kinds. A null holder means no block or
        // entity stands behind it.
        assertTrue(top.type.name in setOf("CHEST", "DROPPER", "HOPPER", "DISPENSER", "FURNACE", "ANVIL"), "${top.type}")
        assertNull(top.holder)
    }

    @Test
    fun `shuffle moves the target's items around`() = TestServer().use { server ->
        val bob = server.join("Bob")
        // Gives five different items in amounts 1 to 5, from dirt to bread, so every slot in the
        // layout can be told apart.
        val given = listOf("dirt", "stone", "sand", "torch", "bread").mapIndexed { i, m -> "give Bob $m ${i + 1}" }
        given.forEach(server::run)
        val before = bob.inventory.storageContents.toList()
        server.run("rb shuffle Bob").assertHas("[console] [RB] Shuffled Bob's inventory")
        // Empty slots may read back as air stacks after the shuffle, so they are mapped to null to
        // compare with the earlier snapshot.
        val after = bob.inventory.storageContents.map { it?.takeIf { stack -> stack.type != Material.AIR } }
        assertNotEquals(before, after)
        // The order changed, yet the same stacks are all still there.
        assertEquals(before.filterNotNull().toSet(), after.filterNotNull().toSet())
    }

    @Test
    fun `slap pushes along an axis, relative to the target, the sender's way or at random`() = TestServer().use { server ->
        server.join("Alice", op = true)
        val bob = server.join("Bob")
        server.run("rb slap Bob").assertHas("[console] [RB] Bob has been slapped by some vengeful spirit")
        // From the console with no direction, power 2 pushes Bob toward −z, behind him as he faces
        // +z. Vertical speed is 0.4 per unit of power in every case here.
        assertVelocity(0.0, 0.8, -2.0, bob)
        server.run("rb slap Bob 1 ne")
        // "ne" means +x (east) and −z (north), 1 each, giving (1, 0.4, −1). The result replaces
        // the earlier velocity; it is not added to it.
        assertVelocity(1.0, 0.4, -1.0, bob)
        server.run("rb slap Bob 1 left")
        // "left" is taken relative to Bob, who faces +z, so it means +x.
        assertVelocity(1.0, 0.4, 0.0, bob)
        server.run("move Alice ~ ~ ~ 90")
        server.run("Alice: /rb slap Bob 2 me")
        // Alice at yaw 90 faces −x, so "me" pushes Bob her way with power 2.
        assertVelocity(-2.0, 0.8, 0.0, bob)
        server.run("rb slap Bob 2 me")
        // From the console, "me" gives the same push as giving no direction.
        assertVelocity(0.0, 0.8, -2.0, bob)
        server.run("move Bob 0 64 5")
        server.run("move Alice ~ ~ ~ 0 90")
        server.run("Alice: /rb slap Bob 2 c")
        // The expected z is 2 × (−5/√26): a power-2 push whose z part is −5/√26 and whose x part
        // is 0, with y still 0.4 × 2.
        assertVelocity(0.0, 0.8, -10 / Math.sqrt(26.0), bob)
        server.run("rb slap Bob 3 random")
        // A random direction still has a horizontal length equal to the power, 3, and a y of 0.4 ×
        // 3 = 1.2.
        assertEquals(3.0, Vector(bob.velocity.x, 0.0, bob.velocity.z).length(), 1e-6)
        assertEquals(1.2, bob.velocity.y, 1e-9)
    }

    @Test
    fun `swap trades the places of two players, and their inventories when asked`() = TestServer().use { server ->
        val bob = server.join("Bob")
        val carol = server.join("Carol")
        // Carol stands at x 10, and Bob at the spawn x of 0.5.
        server.run("move Carol 10 64 0")
        server.run("give Bob dirt 3")
        server.run("rb swap Bob Carol").assertHas("[console] [RB] Bob and Carol have swapped places")
        assertEquals(10.0, bob.location.x)
        assertEquals(0.5, carol.location.x)
        // Without the flag only the places swap, and Bob keeps his dirt.
        assertEquals(Material.DIRT, bob.inventory.getItem(0)?.type)
        // With true both the places and the inventories swap: Bob goes back to x 0.5 and his 3
        // dirt goes to Carol's first slot.
        server.run("rb swap Bob Carol true")
        assertEquals(0.5, bob.location.x)
        assertNull(bob.inventory.getItem(0))
        assertEquals(ItemStack(Material.DIRT, 3), carol.inventory.getItem(0))
    }

    @Test
    fun `trip drops the target's items, and keeps them with Clone`() = TestServer().use { server ->
        val bob = server.join("Bob")
        server.run("give Bob dirt 3")
        server.run("give Bob stone 2")
        // Two stacks give two Item entities; ticks = 0 counts them as they spawn.
        server.run("rb trip Bob", ticks = 0).run {
            assertEquals(2, count { "[world] spawned Item" in it })
            assertHas("[console] [RB] Bob has inexplicably dropped all their stuff")
        }
        assertTrue(bob.inventory.storageContents.all { it == null })
        server.run("give Bob dirt 3")
        // With true Bob keeps his dirt, and one more Item appears, making three with the two
        // dropped before.
        server.run("rb trip Bob true")
        assertEquals(ItemStack(Material.DIRT, 3), bob.inventory.getItem(0))
        assertEquals(3, bob.world.getEntitiesByClass(Item::class.java).size)
    }

    @Test
    fun `an immune or failing target stops the troll for all, and each of several targets gets it`() = TestServer().use { server ->
        server.join("Alice", op = true)
        val bob = server.join("Bob")
        // Alice is an operator, so naming her stops lift for both targets, and Bob's velocity
        // stays zero.
        server.run("rb lift Bob,Alice").assertHas("[console] [RB] Alice is immune to lift!")
        assertVelocity(0.0, 0.0, 0.0, bob)

        bob.health = 0.0
        // A dead target is refused before anything is built.
        server.run("rb hottub Bob").assertHas("[console] [RB] This player must not be dead.")
        server.run("respawn Bob")
        // At y −70 Bob counts as being in the void, so creep is refused and spawns no creepers.
        server.run("move Bob 0 -70 0")
        server.run("rb creep Bob").assertHas("[console] [RB] This player must not be in void.")
        assertTrue(bob.world.getEntitiesByClass(Creeper::class.java).isEmpty())

        // Alice leaves, so @a and the list Bob,Carol now hold only players who are not immune.
        server.run("quit Alice")
        val carol = server.join("Carol")
        server.run("rb lift Bob,Carol")
        assertVelocity(0.0, 3.0, 0.0, carol)
        assertVelocity(0.0, 3.0, 0.0, bob)
        // @a reaches both players: each receives the packet, and two "Spooked" lines are printed.
        server.run("rb spook @a").run {
            assertHas("[Bob] packet ChangeGameState")
            assertHas("[Carol] packet ChangeGameState")
            assertEquals(2, count { "Spooked" in it })
        }
    }

    @Test
    fun `blocks a troll placed are restored after a crash and a new start`() {
        TestServer().use { server ->
            server.join("Bob")
            server.run("move Bob 0.5 200 0.5")
            server.run("rb bury Bob")
            server.run("save-all")
            // The server crashes while Bob is still buried and after the world was saved.
            server.standIn.crash()
        }
        // The placed blocks are recorded in world/blocks.txt, under the working folder that
        // TestServer uses.
        assertTrue("0 197 0 minecraft:stone" in File("world/blocks.txt").readText())
        // keepData = true skips deleting the plugins and world folders, so the new server starts
        // on the crashed world and has already removed the recorded stones.
        TestServer(keepData = true).use { server ->
            assertEquals(Material.AIR, server.block(0, 197, 0))
            assertEquals(Material.AIR, server.block(1, 199, 0))
        }
    }
}
