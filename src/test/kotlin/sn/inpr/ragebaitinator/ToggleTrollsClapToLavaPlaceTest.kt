/*
 * Exercises the trolls from clap through lavaplace on a TestServer, one troll per test, plus a
 * last test for the rules shared by all of them. Each test switches a troll with an "rb <name>
 * <player>" console command. It then drives the game with run and tick and checks the returned
 * lines, which carry console messages, chat as each player sees it, packets sent to each client
 * and world changes. Sending the same command again turns the troll off, so most tests check the
 * effect while it is on and that it stops afterwards. Every test opens its own TestServer inside
 * use, so only the steps earlier in the same test shape what a later step sees.
 */
package sn.inpr.ragebaitinator

import com.github.retrooper.packetevents.PacketEvents
import com.github.retrooper.packetevents.wrapper.play.server.WrapperPlayServerEntityStatus
import org.bukkit.Location
import org.bukkit.entity.Arrow
import org.bukkit.entity.EntityType
import org.bukkit.entity.LivingEntity
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNotEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

/** Toggle trolls clap to lavaplace: each on, at work, and off, through the console and the players' clients. */
class ToggleTrollsClapToLavaPlaceTest {
    /**
     * Every mob and Location in these tests is placed in the server's first world.
     */
    private fun TestServer.world() = server.worlds[0]
    /**
     * Counts lines that contain text anywhere, not exact matches, so a prefix such as "[Bob]
     * packet BlockBreakAnimation" matches every such packet whatever its fields.
     */
    private fun List<String>.count(text: String) = count { text in it }
    /**
     * Spawns at height 64 and z 0.5, in line with the players, who stand at 0.5, 64, 0.5. A low
     * health lets one hit kill, as the hydra test needs with 1.0.
     */
    private fun TestServer.mob(type: EntityType, x: Double, health: Double = 20.0) =
        (world().spawnEntity(Location(world(), x, 64.0, 0.5), type) as LivingEntity).also { it.health = health }

    @Test
    fun `clap puts applause between the words`() = TestServer().use { s ->
        s.join("Bob")
        // The first command turns the troll on; the console reply carries the "[RB]" tag.
        s.run("rb clap Bob").assertHas("[console] [RB] Bob now gets applause between every word")
        // Three words get two claps, one between each neighbouring pair and none at either end.
        // The line is checked as Bob's own client shows it.
        s.run("Bob: hello there world").assertHas("[Bob] <Bob> hello *clap* there *clap* world")
        s.run("Bob: one two").assertHas("<Bob> one *clap* two")
        // The same command a second time turns clap off, and the next message goes through
        // untouched.
        s.run("rb clap Bob").assertHas("Bob no longer gets applause between words")
        s.run("Bob: hello there").assertHas("[Bob] <Bob> hello there")
    }

    @Test
    fun `crumble cracks the blocks around the target, and clears them at the end`() = TestServer().use { s ->
        s.join("Bob")
        s.join("Alice")
        // Only Bob is targeted, so Alice is the control for who receives the cracks.
        s.run("rb crumble Bob").assertHas("The world is now \"crumbling\" around Bob")
        val cracks = s.tick(60)
        // Sixty ticks must produce more than 100 crack packets for Bob alone, so many blocks are
        // animated at once.
        assertTrue(cracks.count("[Bob] packet BlockBreakAnimation") > 100)
        // A stage of 2 shows the cracks appear partway rather than as a full break.
        cracks.assertHas("destroyStage=2")
        // The cracks are client-side for the target only; Alice's client gets none.
        cracks.assertHasNo("[Alice] packet BlockBreakAnimation")
        val off = s.run("rb crumble Bob")
        off.assertHas("The world is no longer crumbling around Bob")
        // Turning it off sends destroyStage=-1 for more than 100 positions, which clears the
        // cracks left on Bob's client.
        assertTrue(off.count("destroyStage=-1") > 100)
        // Once off, no further animation is sent on later ticks.
        s.tick(2).assertHasNo("BlockBreakAnimation")
    }

    @Test
    fun `deathtag kills the next player named, and the tag passes on`() = TestServer().use { s ->
        s.join("Bob")
        s.join("Alice")
        s.run("rb deathtag Bob").assertHas("Bob will now kill the next player they mention")
        // The mention matches although it is written "@alice" in lower case, and it kills the
        // named player at once.
        s.run("Bob: hi there @alice").assertHas("[console] Alice died")
        s.run("respawn Alice")
        // The tag has passed to Alice, and a bare "bob" without "@" is enough to kill him.
        s.run("Alice: bye bob").assertHas("[console] Bob died")
        s.run("respawn Bob")
        // Alice's kill passed the tag back to Bob, so this toggle finds it on and turns it off.
        s.run("rb deathtag Bob").assertHas("Bob will no longer kill the next player they mention")
        s.run("Bob: alice").assertHasNo("died")
    }

    @Test
    fun `derp jerks the target's camera every interval`() = TestServer().use { s ->
        s.join("Bob")
        // An interval of 0.1 gives one camera jerk every 2 ticks, so 6 ticks give exactly 3
        // rotation packets to Bob.
        s.run("rb derp Bob 0.1").assertHas("Bob's head is now spasming")
        assertEquals(3, s.tick(6).count("[Bob] packet PlayerRotation yaw="))
        s.run("rb derp Bob").assertHas("Bob's head has stopped spasming")
        s.tick(6).assertHasNo("PlayerRotation")
    }

    @Test
    fun `deserted hides the other players from the target until it ends`() = TestServer().use { s ->
        s.join("Bob")
        val alice = s.join("Alice")
        s.run("rb deserted Bob").run {
            // Alice's entity is destroyed and her tab entry removed on Bob's client only, by her
            // real entity id and UUID.
            assertHas("[Bob] packet DestroyEntities entityIds=[${alice.entityId}]")
            assertHas("[Bob] packet PlayerInfoRemove profileIds=[${alice.uniqueId}]")
            assertHas("Everyone has vanished from Bob's world")
        }
        s.run("join Carol").run {
            // A player who joins while Bob is deserted sends Bob no packet at all, while Alice
            // gets Carol's normal tab entry.
            assertHasNo("[Bob] packet")
            assertHas("[Alice] packet PlayerInfoUpdate actions=[ADD_PLAYER, UPDATE_LISTED] entries=[Carol")
        }
        s.run("Alice: anyone?").run {
            // Chat is hidden too: Carol receives Alice's message and Bob does not.
            assertHas("[Carol] <Alice> anyone?")
            assertHasNo("[Bob] <Alice>")
        }
        s.run("rb deserted Bob").run {
            assertHas("Everyone is back in Bob's world")
            // Turning it off adds Carol, who joined meanwhile, to Bob's list as well, and
            // re-spawns Alice under her same entity id.
            assertHas("[Bob] packet PlayerInfoUpdate actions=[ADD_PLAYER, UPDATE_LISTED] entries=[Carol")
            assertHas("[Bob] packet SpawnEntity entityId=${alice.entityId}")
        }
    }

    @Test
    fun `divebomb drives a gliding target down until the gliding stops`() = TestServer().use { s ->
        s.join("Bob")
        // A player who is not gliding is refused with this error, and no troll is left on.
        s.run("rb divebomb Bob").assertHas("[RB] This player must be gliding.")
        s.run("glide Bob")
        s.run("rb divebomb Bob").assertHas("Bob is now dive-bombing")
        // Each tick pushes Bob straight down at 5 blocks a tick, so 2 ticks give 2 velocity lines.
        assertEquals(2, s.tick(2).count("[Bob] velocity 0.0, -5.0, 0.0"))
        s.run("rb divebomb Bob").assertHas("Bob's flight path has been stabilized")
        s.tick(2).assertHasNo("velocity")
        // With the troll on again, the push shows within the 2 ticks the command runs.
        s.run("rb divebomb Bob", 2).assertHas("[Bob] velocity 0.0, -5.0, 0.0")
        // Stopping the glide stops the pushes in the same 2 ticks.
        s.run("glide Bob", 2).assertHasNo("velocity")
        s.run("glide Bob")
        // This reports "now dive-bombing" rather than turning it off, which shows the troll ended
        // by itself when the gliding stopped.
        s.run("rb divebomb Bob").assertHas("Bob is now dive-bombing")
    }

    @Test
    fun `doppelgangers gives every other player the target's skin`() = TestServer().use { s ->
        s.join("Bob")
        s.join("Alice")
        s.run("rb doppelgangers Bob").run {
            // Bob's client hides Alice and re-adds her tab entry carrying Bob's skin, keeping her
            // game mode.
            assertHas("[Bob] hides Alice")
            assertHas("[Bob] packet PlayerInfoUpdate actions=[ADD_PLAYER, UPDATE_LISTED] entries=[Alice skin [Bob's skin] SURVIVAL]")
            assertHas("Bob now sees everyone else as themselves")
        }
        s.run("join Carol").run {
            // A later joiner is also shown to Bob in Bob's skin, while Alice still sees Carol's
            // own skin.
            assertHas("[Bob] packet PlayerInfoUpdate actions=[ADD_PLAYER, UPDATE_LISTED] entries=[Carol skin [Bob's skin] SURVIVAL]")
            assertHas("[Alice] packet PlayerInfoUpdate actions=[ADD_PLAYER, UPDATE_LISTED] entries=[Carol skin [Carol's skin] SURVIVAL]")
        }
        s.run("rb doppelgangers Bob").run {
            assertHas("Bob can tell everyone apart again")
            // Turning it off re-sends Alice with her own skin.
            assertHas("[Bob] packet PlayerInfoUpdate actions=[ADD_PLAYER, UPDATE_LISTED] entries=[Alice skin [Alice's skin] SURVIVAL]")
        }
    }

    @Test
    fun `erroneous scatters and slows the target's shots`() = TestServer().use { s ->
        s.join("Bob")
        // A run with 0 ticks reads the arrow before any tick moves it. The last Arrow in the
        // world's list is taken as the shot just fired.
        fun shot() = s.run("shoot Bob", ticks = 0).let { s.world().getEntitiesByClass(Arrow::class.java).last().velocity }
        s.run("rb erroneous Bob").assertHas("Bob is now an absolutely terrible shot")
        val first = shot()
        val second = shot()
        // Scatter is checked on x and y of the first shot, and on the two shots' x differing, so a
        // fixed offset would fail.
        assertTrue(first.x != 0.0 && first.y != 0.0 && second.x != 0.0 && first.x != second.x, "$first $second")
        s.run("rb erroneous Bob").assertHas("Bob can now mysteriously hit their targets... fluke?")
        val straight = shot()
        // A straight shot flies at 3 blocks a tick along z. Adding 0.0 turns a -0.0 component into
        // 0.0, since a List of Doubles tells -0.0 and 0.0 apart.
        assertEquals(listOf(0.0, 0.0, 3.0), listOf(straight.x, straight.y, straight.z).map { it + 0.0 })
    }

    @Test
    fun `exorcist makes the entities around the target spaz`() = TestServer().use { s ->
        s.join("Bob")
        s.join("Alice")
        // The cow and the golem stand 5 blocks on either side of Bob, within the range the troll
        // acts on.
        val cow = s.mob(EntityType.COW, 5.5)
        val golem = s.mob(EntityType.IRON_GOLEM, -5.5)
        s.run("rb exorcist Bob").assertHas("Entities around Bob are now spazzing out")
        s.tick(6).run {
            // Over 6 ticks each mob must get at least two of its fake actions: arm swings for the
            // cow, status 4 for the golem.
            assertTrue(count("[Bob] packet EntityAnimation entityId=${cow.entityId} type=SWING_MAIN_ARM") >= 2)
            assertTrue(count("[Bob] packet EntityStatus entityId=${golem.entityId} status=4") >= 2)
            assertHas("[Bob] packet EntityRotation entityId=${cow.entityId}")
            assertHas("[Bob] packet EntityHeadLook entityId=${golem.entityId}")
            // All the spazzing is sent to Bob's client only.
            assertHasNo("[Alice] packet")
        }
        s.run("rb exorcist Bob").assertHas("Entities around Bob are no longer spazzing out")
        // Once off, not a single packet line comes in 4 ticks.
        s.tick(4).assertHasNo("packet")
    }

    @Test
    fun `fall lifts the target above the ground each time they land, without fall damage`() = TestServer().use { s ->
        s.join("Bob")
        s.run("rb fall Bob").run {
            assertHas("Bob is now falling forever")
            // Turning it on teleports Bob at once to height 83, 19 blocks above where he stands.
            assertHas("[Bob] teleported to 0.5, 83.0, 0.5 in world")
        }
        s.run("move Bob ~ 64 ~").run {
            assertHas("[Bob] teleported to 0.5, 83.0, 0.5 in world")
            // Reaching the ground at 64 sends him back up to 83, and no hurt line means no fall
            // damage is taken.
            assertHasNo("hurt")
        }
        // A move to 67 also sends him back up to 83.
        s.run("move Bob ~ 67 ~").assertHas("[Bob] teleported to 0.5, 83.0, 0.5")
        s.run("rb fall Bob").assertHas("Bob has been freed from the falling curse")
        s.run("move Bob ~ 64 ~", 2).run {
            // Once freed, the same drop over 2 ticks does FALL damage and brings no teleport.
            assertHas("(FALL)")
            assertHasNo("teleported")
        }
    }

    @Test
    fun `foolsgold shows fake diamond veins while mining, and restores them at the end`() = TestServer().use { s ->
        s.join("Bob")
        s.run("rb foolsgold Bob").assertHas("Bob will now find fake diamonds while mining")
        // Breaks the column at x 0, z 0 from y 58 down to -40, 99 blocks, and gathers every line
        // they produce.
        val mined = (58 downTo -40).flatMap { s.run("break Bob 0 $it 0") }
        // Fake ore reaches Bob only as block-change packets naming diamond_ore; the real blocks
        // are not changed.
        val ores = mined.filter { "[Bob] block change" in it && "minecraft:diamond_ore" in it }
        assertTrue(ores.size >= 4, mined.joinToString("\n"))
        val off = s.run("rb foolsgold Bob")
        off.assertHas("Bob will no longer find fake diamonds")
        // The fourth space-separated word of a block-change line is its "x,y,z" spot; sorting lets
        // two lists be compared whatever their order.
        fun spots(lines: List<String>) = lines.filter { "block change" in it }.map { it.split(" ")[3] }.sorted()
        // Turning it off sends a block change for exactly the spots that had shown fake ore, and
        // for no others.
        assertEquals(spots(ores), spots(off))
    }

    @Test
    fun `fragile wears items out many times faster, or breaks them at once`() = TestServer().use { s ->
        s.join("Bob")
        s.run("give Bob wooden_pickaxe")
        // With no number given, wear is multiplied by 10.
        s.run("rb fragile Bob").assertHas("Bob's items will now wear out 10x faster")
        // A wooden pickaxe starts at 59, so one block costs 10 instead of 1: 59 to 49, then 39.
        s.run("break Bob 1 63 0").assertHas("[Bob] WOODEN_PICKAXE durability 49")
        s.run("break Bob 2 63 0").assertHas("[Bob] WOODEN_PICKAXE durability 39")
        s.run("rb fragile Bob").assertHas("Bob's items now wear out normally")
        // Off, a block costs 1 again: 39 to 38.
        s.run("break Bob 3 63 0").assertHas("[Bob] WOODEN_PICKAXE durability 38")
        // A multiplier of 0 means the item breaks at once.
        s.run("rb fragile Bob 0").assertHas("Bob's items will now break instantly")
        s.run("break Bob 4 63 0").assertHas("[Bob] WOODEN_PICKAXE broke")
    }

    @Test
    fun `fromthefog shows a figure at a distance, which vanishes when come close to and appears again`() = TestServer().use { s ->
        s.join("Bob")
        // The 5 is passed to fromthefog as given.
        s.run("rb fromthefog Bob 5").assertHas("Something has started watching Bob from the fog")
        // Ticks 160 and returns the first spawn packet sent to Bob. It throws if none comes, which
        // fails the test.
        fun appearance() = s.tick(160).first { "[Bob] packet SpawnEntity" in it }
        val first = appearance()
        assertTrue("entityType=minecraft:player" in first, first)
        // The figure's location is read back out of the spawn packet's text.
        val (x, y, z) = Regex("location=(\\S+), (\\S+), (\\S+) ").find(first)!!.destructured
        val spot = Location(s.world(), x.toDouble(), y.toDouble(), z.toDouble())
        // The figure appears between 17 and 29 blocks from Bob.
        assertTrue(spot.distance(s.player("Bob").location) in 17.0..29.0, first)
        // Walking onto the figure's spot destroys it on Bob's client within 3 ticks.
        s.run("move Bob $x $y $z", 3).assertHas("[Bob] packet DestroyEntities")
        // The figure comes back, and its spawn line differs from the first one.
        assertNotEquals(first, appearance())
        s.run("rb fromthefog Bob").run {
            assertHas("Whatever was watching Bob has gone")
            // Turning it off removes the rb_fog_hb team from Bob's client.
            assertHas("[Bob] packet Teams teamName=rb_fog_hb")
            assertHas("teamMode=REMOVE")
        }
        // After it ends, 200 ticks pass with no packet at all.
        s.tick(200).assertHasNo("packet")
    }

    @Test
    fun `garble shuffles the letters and words of the target's messages`() = TestServer().use { s ->
        s.join("Bob")
        // Three words of 10, 10 and 6 distinct letters, long enough that a shuffle almost surely
        // changes the text.
        val text = "abcdefghij klmnopqrst uvwxyz"
        // Takes the first message line as Bob sees it and strips his chat prefix.
        fun said(line: List<String>) = line.first { it.startsWith("[Bob] <Bob> ") }.removePrefix("[Bob] <Bob> ")
        s.run("rb garble Bob").assertHas("Bob's messages are now incoherent")
        repeat(2) {
            val garbled = said(s.run("Bob: $text"))
            assertNotEquals(text, garbled)
            // Sorted character lists are equal, so the output uses exactly the same letters and
            // spaces, only reordered. Doing it twice shows each message is garbled, not just the
            // first.
            assertEquals(text.toList().sorted(), garbled.toList().sorted())
        }
        s.run("rb garble Bob").assertHas("Bob's messages make sense again")
        assertEquals(text, said(s.run("Bob: $text")))
    }

    @Test
    fun `genie makes wishes come true, matching whole words only`() = TestServer().use { s ->
        s.join("Bob")
        s.run("rb genie Bob").assertHas("Anything Bob says shall now come to fruition")
        s.run("Bob: what a skill, quite a fellow").run {
            // These words must set off nothing: no death, kick or teleport.
            assertHasNo("died")
            assertHasNo("kicked")
            assertHasNo("teleported")
        }
        s.run("Bob: two zombies, and make me blind").run {
            // The count is exact, so the number of mobs this phrase spawns must stay at five
            // lines.
            assertEquals(5, count("[world] spawned Monster"))
            assertHas("[Bob] effect BLINDNESS 3 for 600 ticks")
        }
        // A whole word that names death kills Bob at once.
        s.run("Bob: i wish to die").assertHas("[console] Bob died")
        s.run("respawn Bob")
        // "yeet" launches Bob upward at 10 blocks a tick.
        s.run("Bob: yeet").assertHas("[Bob] velocity 0.0, 10.0, 0.0")
        s.run("rb genie Bob").assertHas("Bob can no longer manifest words into reality")
        s.run("Bob: die").assertHasNo("died")
    }

    @Test
    fun `glasscannon multiplies the damage the target deals and takes`() = TestServer().use { s ->
        s.join("Bob")
        s.join("Alice")
        // Bob's outgoing damage is doubled and his incoming damage multiplied by 5.
        s.run("rb glasscannon Bob 2 5").assertHas("Bob now deals 2x damage and takes 5x")
        s.run("attack Bob Alice").assertHas("Alice hurt 2.0 (ENTITY_ATTACK), health 18.0")
        // Bob takes 5.0 and falls from 20 to 15.
        s.run("attack Alice Bob").assertHas("Bob hurt 5.0 (ENTITY_ATTACK), health 15.0")
        // Off, both sides are back to 1.0: Alice 17, Bob 14.
        s.run("rb glasscannon Bob").assertHas("Bob is no longer a glass cannon")
        s.run("attack Bob Alice").assertHas("Alice hurt 1.0 (ENTITY_ATTACK), health 17.0")
        s.run("attack Alice Bob").assertHas("Bob hurt 1.0 (ENTITY_ATTACK), health 14.0")
    }

    @Test
    fun `grue kills a target who stays in the dark`() = TestServer().use { s ->
        s.join("Bob")
        // Stone two blocks over Bob's head shades the spot where he stands.
        s.run("place Bob 0 66 0 stone")
        s.run("rb grue Bob").assertHas("Bob is now being stalked by a grue")
        // In the dark Bob lives through 58 ticks and dies within the next 2, so about 60 ticks.
        s.tick(58).assertHasNo("died")
        s.tick(2).assertHas("[console] Bob died")
        s.run("respawn Bob")
        // After respawning, the command turns the grue on again, so the death ended the troll.
        s.run("rb grue Bob").assertHas("Bob is now being stalked by a grue")
        s.run("move Bob 3 64 0")
        // Out from under the stone, 70 ticks pass without death.
        s.tick(70).assertHasNo("died")
        s.run("move Bob 0.5 64 0.5")
        // Returning to the dark spot and nudging within it still ends in death within 60 ticks.
        s.run("move Bob 0.5 64 0.6")
        s.tick(60).assertHas("[console] Bob died")
        s.run("respawn Bob")
        s.run("rb grue Bob")
        // The first command turned it on, so this one reports the grue leaving; afterwards 70
        // ticks pass safely.
        s.run("rb grue Bob").assertHas("The grue has left Bob")
        s.tick(70).assertHasNo("died")
    }

    @Test
    fun `harmless takes all damage out of the target's hits`() = TestServer().use { s ->
        s.join("Bob")
        s.join("Alice")
        s.run("rb harmless Bob").assertHas("Bob is now totally harmless :)")
        // Bob's hit deals 0.0, and Alice stays at full 20.
        s.run("attack Bob Alice").assertHas("Alice hurt 0.0 (ENTITY_ATTACK), health 20.0")
        // The second hit is harmless too, so it is not a one-off.
        s.run("attack Bob Alice").assertHas("Alice hurt 0.0")
        s.run("rb harmless Bob").assertHas("Bob is no longer harmless")
        s.run("attack Bob Alice").assertHas("Alice hurt 1.0 (ENTITY_ATTACK), health 19.0")
    }

    @Test
    fun `haxorman turns the target's messages into salted hashes`() = TestServer().use { s ->
        s.join("Bob")
        s.run("rb haxorman Bob").assertHas("Bob is now speaking in salted MD5 hashes")
        // Bob's whole message must be 32 lowercase hex characters, the length of an MD5 digest.
        val hash = Regex("\\[Bob] <Bob> [0-9a-f]{32}")
        val first = s.run("Bob: hello").single { hash.matches(it) }
        val second = s.run("Bob: hello").single { hash.matches(it) }
        // The same text hashes differently each time, which shows the salt changes per message.
        assertNotEquals(first, second)
        s.run("rb haxorman Bob").assertHas("Bob has stopped hashing their messages")
        s.run("Bob: hello").assertHas("[Bob] <Bob> hello")
    }

    @Test
    fun `hurt damages the target every few ticks`() = TestServer().use { s ->
        s.join("Bob")
        s.join("Alice")
        s.run("rb hurt Bob 3 20").run {
            // The first 3 damage is dealt during the command itself, with a damage packet to Bob
            // and a hurt sound heard by Alice.
            assertHas("Bob is now being damaged by 3.0 every 20 tick(s)")
            assertHas("[Bob] packet DamageEvent entityId=${s.player("Bob").entityId}")
            assertHas("[Alice] sound entity.player.hurt")
        }
        // Health drops from 20 to 17 at once, then to 14 after 20 more ticks.
        assertEquals(17.0, s.player("Bob").health)
        s.tick(20).assertHas("[Bob] packet DamageEvent")
        assertEquals(14.0, s.player("Bob").health)
        s.run("rb hurt Bob").assertHas("Bob is no longer being damaged")
        // After it stops, 40 ticks bring neither a damage packet nor health loss.
        s.tick(40).assertHasNo("DamageEvent")
        assertEquals(14.0, s.player("Bob").health)
    }

    @Test
    fun `hydra splits each mob the target kills in two`() = TestServer().use { s ->
        s.join("Bob")
        s.run("rb hydra Bob").assertHas("Any mob Bob kills shalt now split into two")
        // A cow with health 1.0 dies from Bob's one hit.
        val cow = s.mob(EntityType.COW, 3.5, 1.0)
        s.run("attack Bob #${cow.entityId}", 2).run {
            assertHas("[world] Cow died")
            // One kill spawns two new cows.
            assertEquals(2, count("[world] spawned Cow"))
        }
        val copy = s.world().getEntitiesByClass(org.bukkit.entity.Cow::class.java).first().also { it.health = 1.0 }
        // The copies come at full health; the test sets the first one to 1.0 so it dies in one
        // hit.
        assertEquals(20.0, s.world().getEntitiesByClass(org.bukkit.entity.Cow::class.java).last().health)
        // Killing a copy splits it too.
        assertEquals(2, s.run("attack Bob #${copy.entityId}", 2).count("[world] spawned Cow"))
        s.run("rb hydra Bob").assertHas("Any mob Bob kills shalt no longer split into two")
        val last = s.world().getEntitiesByClass(org.bukkit.entity.Cow::class.java).first().also { it.health = 1.0 }
        s.run("attack Bob #${last.entityId}", 2).run {
            assertHas("[world] Cow died")
            // Off, a kill spawns nothing.
            assertHasNo("spawned")
        }
    }

    @Test
    fun `hypochondriac shows a fake low health for a while`() = TestServer().use { s ->
        s.join("Bob")
        s.run("rb hypochondriac Bob").assertHas("Bob will now think they're dying every once in a while")
        repeat(2) {
            // Each 480-tick window must hold a fake health between 1 and 3.x with food 20, and a
            // reset to 20.0; doing it twice shows the scare recurs.
            val scare = s.tick(480).filter { "[Bob] packet UpdateHealth" in it }
            assertTrue(scare.any { Regex("health=[1-3]\\.\\d+ food=20 ") in it }, scare.joinToString("\n"))
            assertTrue(scare.any { "health=20.0 food=20" in it }, scare.joinToString("\n"))
        }
        s.run("rb hypochondriac Bob").assertHas("Bob has a clean bill of health")
        // Once off, 500 ticks pass without any UpdateHealth packet.
        s.tick(500).assertHasNo("UpdateHealth")
    }

    @Test
    fun `insomnia keeps the target out of bed`() = TestServer().use { s ->
        s.join("Bob")
        // Sets the world time so that the final sleep attempt, once the troll is off, succeeds.
        s.world().time = 13000
        s.run("rb insomnia Bob").assertHas("Bob is now an insomniac")
        repeat(2) {
            s.run("sleep Bob 2 64 0").run {
                // Each attempt gets the action-bar line and no sleep, twice in a row.
                assertHas("[Bob] action bar: No matter how hard you try, you can't seem to rest")
                assertHasNo("sleeps")
            }
        }
        s.run("rb insomnia Bob").assertHas("Bob is no longer an insomniac")
        s.run("sleep Bob 2 64 0").assertHas("[Bob] sleeps in the bed at 2.0, 64.0, 0.0")
    }

    @Test
    fun `invert keeps the target's fly speed negative`() = TestServer().use { s ->
        val bob = s.join("Bob")
        s.run("rb invert Bob").run {
            assertHas("Bob's fly controls are now inverted")
            // Turning it on negates the current fly speed, 0.1, at once.
            assertHas("[Bob] fly speed -0.1")
        }
        bob.flySpeed = 0.3f
        // A new positive speed is flipped back to negative on the next tick.
        s.tick(1).assertHas("[Bob] fly speed -0.3")
        s.run("rb invert Bob").run {
            assertHas("Bob's fly controls are no longer inverted")
            // Off, the speed goes back to the positive value of what was last set, 0.3.
            assertHas("[Bob] fly speed 0.3")
        }
        bob.flySpeed = 0.2f
        // Off, a changed speed is left alone.
        s.tick(2).assertHasNo("fly speed")
    }

    @Test
    fun `jittery throws a sneaking target, towards a hole when there is one`() = TestServer().use { s ->
        s.join("Bob")
        // With a setting of 1, only the first of the next two sneak calls throws Bob.
        s.run("rb jittery Bob 1").assertHas("Bob can no longer keep still while sneaking")
        assertEquals(1, s.run("sneak Bob").count("[Bob] velocity"))
        s.run("sneak Bob").assertHasNo("velocity")
        (61..63).forEach { s.run("break Bob 3 $it 0") }
        // With a hole nearby, Bob is thrown toward it: 1.0 along x and 0.5 up.
        s.run("sneak Bob").assertHas("[Bob] velocity 1.0, 0.5, 0.0")
        s.run("sneak Bob")
        s.run("rb jittery Bob").assertHas("Bob has calmed down")
        s.run("sneak Bob").assertHasNo("velocity")
    }

    @Test
    fun `lag holds the target's packets for the trip, and lets them go when it ends or the plug-in stops`() = TestServer().use { s ->
        val user = PacketEvents.getAPI().playerManager.getUser(s.join("Bob"))
        s.run("rb lag Bob 400 0").assertHas("Bob is now on Wi-Fi")
        fun send() = user.sendPacket(WrapperPlayServerEntityStatus(7, 2))
        // The packet is held on the first tick, goes out after 250 ms of real time and one more
        // tick.
        send()
        s.tick(1).assertHasNo("EntityStatus")
        Thread.sleep(250)
        s.tick(1).assertHas("[Bob] packet EntityStatus entityId=7 status=2")
        send()
        s.tick(1).assertHasNo("EntityStatus")
        // Turning it off delivers the held packet at once.
        s.run("rb lag Bob").run {
            assertHas("Bob is no longer lagging")
            assertHas("[Bob] packet EntityStatus")
        }
        // No handler whose name contains "lag" is left in Bob's Netty pipeline.
        assertTrue((user.channel as io.netty.channel.Channel).pipeline().names().none { "lag" in it })
        s.run("rb lag Bob 10000 0")
        send()
        s.server.pluginManager.disablePlugin(s.server.pluginManager.getPlugin("Ragebaitinator"))
        // A held packet is still delivered when the plug-in is disabled while lag is on.
        s.tick(1).assertHas("[Bob] packet EntityStatus")
    }

    @Test
    fun `lavabreak turns the next broken block, or every one, into lava for 200 ticks`() = TestServer().use { s ->
        s.join("Bob")
        s.run("rb lavabreak Bob").assertHas("The next block Bob breaks will now turn into lava")
        // Only the next broken block becomes lava; the second break stays plain.
        s.run("break Bob 2 63 0").assertHas("[world] block 2,63,0 air -> lava")
        s.run("break Bob 3 63 0").assertHasNo("lava")
        // After 200 ticks the lava goes back to air.
        s.tick(200).assertHas("[world] block 2,63,0 lava -> air")
        // "true" turns every broken block to lava, not just the next one.
        s.run("rb lavabreak Bob true").assertHas("Every block Bob breaks will now turn into lava")
        s.run("break Bob 4 63 0").assertHas("block 4,63,0 air -> lava")
        s.run("break Bob 5 63 0").assertHas("block 5,63,0 air -> lava")
        s.run("rb lavabreak Bob").assertHas("The blocks Bob breaks will no longer turn into lava")
        s.run("break Bob 6 63 0").assertHasNo("lava")
    }

    @Test
    fun `lavaplace turns placed blocks into lava for 200 ticks`() = TestServer().use { s ->
        s.join("Bob")
        s.run("rb lavaplace Bob true").assertHas("Every block Bob places will now turn into lava")
        // Placed blocks become lava whatever the material.
        s.run("place Bob 2 64 0 stone").assertHas("[world] block 2,64,0 stone -> lava")
        s.run("place Bob 3 64 0 dirt").assertHas("[world] block 3,64,0 dirt -> lava")
        s.tick(200).run {
            // After 200 ticks each spot gets back the block that was placed there, not air.
            assertHas("block 2,64,0 lava -> stone")
            assertHas("block 3,64,0 lava -> dirt")
        }
        s.run("rb lavaplace Bob").assertHas("The blocks Bob places will no longer turn into lava")
        // Off, placing a block leaves it as it is.
        s.run("place Bob 4 64 0 stone").assertHasNo("lava")
    }

    @Test
    fun `the trolls end on logout or death, drop incompatible ones, and spare operators`() = TestServer().use { s ->
        s.join("Bob")
        s.run("rb clap Bob")
        s.run("quit Bob")
        s.join("Bob")
        // Quitting ended clap, so chat is plain after rejoining and the next command turns it on
        // again.
        s.run("Bob: still here").assertHas("<Bob> still here")
        s.run("rb clap Bob").assertHas("Bob now gets applause between every word")

        s.run("rb garble Bob").assertHas("Bob's messages are now incoherent")
        // Turning garble on drops clap, so there is no applause.
        s.run("Bob: abc def").assertHasNo("*clap*")
        s.run("rb clap Bob").assertHas("Bob now gets applause between every word")
        // Turning clap back on drops garble in turn, and the output is clean clap.
        s.run("Bob: abc def").assertHas("<Bob> abc *clap* def")

        // 20 damage at once kills Bob during the command, and the death ends the troll.
        s.run("rb hurt Bob 20 100").assertHas("[console] Bob died")
        s.run("respawn Bob")
        // After respawning, the command starts hurt anew rather than turning it off.
        s.run("rb hurt Bob 1 100").assertHas("Bob is now being damaged by 1.0")

        s.join("Olly", op = true)
        // An operator is refused with this message, and chat stays untouched.
        s.run("rb clap Olly").assertHas("[RB] Olly is immune to clap!")
        s.run("Olly: hi there").assertHas("<Olly> hi there")
    }
}
