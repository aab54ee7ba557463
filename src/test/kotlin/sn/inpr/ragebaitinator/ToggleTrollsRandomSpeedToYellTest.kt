/*
 * Drives each troll command through a test server with one joined player, Bob, switching it on and
 * then off with the same console command and checking log lines, entity state and packets in
 * between. Every test goes through withBob, so each starts from a new server and shares nothing
 * with the others. Tests issue commands with run, let time pass with tick or with an empty run
 * plus a tick count, and search the returned lines with assertHas, assertHasNo or count. The last
 * test covers what all trolls share: ending on logout or death, dropping incompatible trolls, and
 * sparing operators.
 */
package sn.inpr.ragebaitinator

import com.github.retrooper.packetevents.PacketEvents
import com.github.retrooper.packetevents.protocol.world.damagetype.DamageTypes
import com.github.retrooper.packetevents.util.Vector3d
import com.github.retrooper.packetevents.wrapper.play.server.WrapperPlayServerDamageEvent
import com.github.retrooper.packetevents.wrapper.play.server.WrapperPlayServerEntityVelocity
import org.bukkit.Location
import org.bukkit.Material
import org.bukkit.block.Furnace
import org.bukkit.entity.Cow
import org.bukkit.entity.Mob
import org.bukkit.entity.Player
import org.bukkit.entity.Villager
import org.bukkit.inventory.ItemStack
import org.bukkit.potion.PotionEffectType
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertNotEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

/** The toggle trolls randomspeed to yell, on Bob, switched on and off from the console. */
class ToggleTrollsRandomSpeedToYellTest {

    /**
     * The body is a TestServer receiver lambda, so tests call run, tick and player directly, with
     * Bob passed as the argument; use closes the server even when an assertion throws.
     */
    private fun withBob(test: TestServer.(Player) -> Unit) = TestServer().use { it.test(it.join("Bob")) }

    /**
     * Tests spawn entities and set blocks in this first world, at coordinates around Bob's spot at
     * 0.5, 64, 0.5.
     */
    private val TestServer.world get() = server.worlds[0]

    @Test
    fun `randomspeed changes the speeds on its timer and restores them`() = withBob { bob ->
        run("rb randomspeed Bob").assertHas("[console] [RB] Bob's speed will now change at random")
        val first = bob.walkSpeed
        // The speeds are randomised as soon as the troll starts, within these ranges rather than
        // at fixed values.
        assertTrue(first in 0.05f..0.35f && bob.flySpeed in 0.02f..0.2f)
        // 161 ticks is expected to let the random-speed timer fire at least once, so the walk
        // speed differs from the first roll.
        tick(161)
        assertNotEquals(first, bob.walkSpeed)
        run("rb randomspeed Bob").assertHas("Bob's speed is back to normal")
        // Ticking again after switching off checks that the timer no longer overwrites the
        // restored speeds.
        tick(161)
        // 0.2 walk speed and 0.1 fly speed are the Bukkit defaults, so switching off restores the
        // normal values and not the first random ones.
        assertEquals(0.2f, bob.walkSpeed)
        assertEquals(0.1f, bob.flySpeed)
    }

    @Test
    fun `recoil kicks the shooter back with every shot`() = withBob { bob ->
        run("rb recoil Bob 2").assertHas("Bob now gets kicked back by every shot they take")
        run("shoot Bob")
        // Each shot adds -3.0 to z and sets y to 0.4, so the second shot brings z to -6.0 instead
        // of resetting it.
        assertEquals(-3.0, bob.velocity.z, 1e-9)
        assertEquals(0.4, bob.velocity.y, 1e-9)
        run("shoot Bob")
        assertEquals(-6.0, bob.velocity.z, 1e-9)
        run("rb recoil Bob").assertHas("Bob can shoot without being knocked over again")
        // With recoil off, a shot sets no velocity on Bob, so no velocity line is logged for him.
        run("shoot Bob").assertHasNo("[Bob] velocity")
    }

    @Test
    fun `repel pushes players and animals away every tick`() = withBob { bob ->
        run("join Alice")
        run("move Alice 2.5 64 0.5")
        // The cow sits 2 blocks west of Bob and Alice 2 blocks east, so each is pushed along x
        // away from him.
        val cow = world.spawn(Location(world, -1.5, 64.0, 0.5), Cow::class.java)
        val alice = player("Alice")
        run("rb repel Bob").assertHas("Creatures & players are now being repelled away from Bob")
        // The first push happens as soon as the troll starts, before any tick: -0.8 for the cow
        // and +0.8 for Alice, equal because both are 2 blocks away.
        assertEquals(-0.8, cow.velocity.x, 1e-9)
        assertEquals(0.8, alice.velocity.x, 1e-9)
        tick(1)
        // One tick adds another -0.8, so the pushes build up: -0.8 becomes -1.6.
        assertEquals(-1.6, cow.velocity.x, 1e-9)
        run("rb repel Bob").assertHas("Creatures & players are no longer repelled away from Bob")
        tick(2)
        // After switching off, two more ticks leave the velocity at -1.6, so no further push is
        // applied.
        assertEquals(-1.6, cow.velocity.x, 1e-9)
    }

    @Test
    fun `repel caps the push toward negative coordinates too`() = withBob { _ ->
        val cow = world.spawn(Location(world, 0.5, 64.0, -0.5), Cow::class.java)
        // The cow is 1 block south of Bob, toward negative z, and ten ticks pass while it is
        // repelled; its z velocity ends at -5.0, the cap on the push in that direction.
        run("rb repel Bob", 10)
        assertEquals(-5.0, cow.velocity.z, 1e-9)
    }

    @Test
    fun `rewind turns the target's time back every tick and resets it`() = withBob { bob ->
        run("rb rewind Bob 100").assertHas("Bob is now going back in time at -100 ticks/tick")
        // The offset drops by the rate at once and by the same amount on each tick: -100, then
        // -200.
        assertEquals(-100, bob.playerTimeOffset)
        tick(1)
        assertEquals(-200, bob.playerTimeOffset)
        run("rb rewind Bob").assertHas("Bob is now back in the present")
        assertEquals(0, bob.playerTimeOffset)
    }

    @Test
    fun `scalper marks up the villagers' prices while the target trades`() = withBob { _ ->
        val villager = world.spawn(Location(world, 2.5, 64.0, 0.5), Villager::class.java)
        run("rb scalper Bob 5").assertHas("Bob is now being ripped off by every villager")
        // Bread normally costs one emerald, shown with no count (see the last trade); with a
        // markup of 5 the offer shows 6 EMERALD.
        run("trade Bob #${villager.entityId}").assertHas("[Bob] offers: 6 EMERALD for 6 BREAD")
        run("close Bob")
        // Closing the trade puts the villager's special price back to 0, so the markup exists only
        // while Bob is trading.
        assertEquals(0, villager.recipes[0].specialPrice)
        // The markup is applied again on the next trade, not just once.
        run("trade Bob #${villager.entityId}").assertHas("[Bob] offers: 6 EMERALD for 6 BREAD")
        run("close Bob")
        run("rb scalper Bob").assertHas("Bob gets the regular prices again")
        run("trade Bob #${villager.entityId}").assertHas("[Bob] offers: EMERALD for 6 BREAD")
    }

    @Test
    fun `shadowmute leaves the target alone with its chat`() = withBob { _ ->
        run("join Alice")
        run("rb shadowmute Bob").assertHas("Bob is now talking to themselves")
        for (text in listOf("hi", "anyone?")) {
            // Bob still sees his own message while Alice gets no line with it; two messages show
            // the mute lasts beyond the first.
            run("Bob: $text").run { assertHas("[Bob] <Bob> $text"); assertHasNo("[Alice] <Bob>") }
        }
        run("rb shadowmute Bob").assertHas("Bob can be heard by others again")
        run("Bob: hi").assertHas("[Alice] <Bob> hi")
    }

    @Test
    fun `sinkhole carves the ground away below the falling target and fills it in at the end`() = withBob { bob ->
        run("rb sinkhole Bob").run {
            assertHas("Bob has been sent on a journey to the center of the earth")
            // The block under Bob is removed at once, so he starts falling.
            assertHas("[world] block 0,63,0 grass_block -> air")
        }
        // As Bob falls, blocks further down are removed ahead of him: at y 62 the stone at y 59
        // goes, and at y 58 the stone at y 55.
        run("move Bob 0.5 62 0.5").assertHas("[world] block 0,59,0 stone -> air")
        run("move Bob 0.5 58 0.5").run {
            assertHas("[world] block 0,55,0 stone -> air")
            // Bob takes no damage while falling through the hole.
            assertHasNo("Bob hurt")
        }
        run("rb sinkhole Bob").run {
            assertHas("Bob has been returned back to the surface")
            assertHas("[Bob] teleported to 0.5, 64.0, 0.5")
            // Switching off teleports Bob back to his starting spot and puts each removed block
            // back, from the deep stone up to the grass at y 63.
            assertHas("[world] block 0,55,0 air -> stone")
        }
        assertEquals(Material.GRASS_BLOCK, world.getBlockAt(0, 63, 0).type)
    }

    @Test
    fun `slowcooker makes the target's furnaces take a day until it ends`() = withBob { _ ->
        val block = world.getBlockAt(2, 64, 0)
        block.type = Material.FURNACE
        run("rb slowcooker Bob").assertHas("The furnaces Bob uses will now take forever to cook")
        run("open Bob 2 64 0")
        run("click Bob 2")
        (block.state as Furnace).inventory.run { setItem(0, ItemStack(Material.BEEF)); setItem(1, ItemStack(Material.COAL)) }
        // A vanilla furnace cooks in 200 ticks, so 300 ticks would be enough without the troll.
        run("", 300).assertHasNo("made COOKED_BEEF")
        // The cook time total is 1728000 ticks, far beyond the 300 that passed.
        assertEquals(1728000, (block.state as Furnace).cookTimeTotal)
        run("rb slowcooker Bob").run {
            assertHas("The furnaces Bob uses cook normally again")
            // Ending the troll finishes the cooking at once; the cooked beef appears in the same
            // output as the off message.
            assertHas("[world] furnace 2,64,0 made COOKED_BEEF")
        }
    }

    @Test
    fun `slowundo undoes the target's changes one by one and pays out what is left`() = withBob { _ ->
        run("rb slowundo Bob 5").assertHas("Bob's block changes will now be slowly undone")
        run("place Bob 2 64 0 stone")
        // A break while the troll is on drops no item, since the change will be undone.
        run("break Bob 0 63 0").assertHasNo("spawned Item")
        // Changes are undone one at a time in the order they were made: the placed stone first,
        // then the broken grass.
        run("", 4).assertHas("[world] block 2,64,0 stone -> air")
        run("", 5).assertHas("[world] block 0,63,0 air -> grass_block")
        run("break Bob 1 63 0").assertHasNo("spawned Item")
        run("rb slowundo Bob").run {
            assertHas("Bob's block changes are no longer being undone")
            // A change that is still pending when the troll ends is not undone; its block is
            // dropped as an item instead.
            assertHas("[world] spawned Item")
        }
        // Ten more ticks show no undo of the pending break at 1,63,0, so the queue is cleared.
        run("", 10).assertHasNo("block 1,63,0")
    }

    @Test
    fun `snowballfight turns arrows into snowballs`() = withBob { _ ->
        run("rb snowballfight Bob").assertHas("Bob is now reminiscing about their Christmas childhood")
        repeat(2) {
            // Every shot spawns a snowball and no arrow; two shots show the swap is not one-shot.
            run("shoot Bob").run { assertHas("[world] spawned Snowball"); assertHasNo("Arrow") }
        }
        run("rb snowballfight Bob").assertHas("Bob is now able to shoot arrows again")
        run("shoot Bob").assertHas("[world] spawned Arrow")
    }

    @Test
    fun `snuff puts out the target's torches and campfires`() = withBob { _ ->
        run("rb snuff Bob 2").assertHas("Bob's lights will now go out")
        run("place Bob 2 64 0 torch")
        run("place Bob 3 64 0 campfire")
        run("", 40).run {
            // Within 40 ticks the torch is broken and dropped as an item, while the campfire is
            // only put out, with smoke particles.
            assertHas("[world] block 2,64,0 torch -> air")
            assertHas("[world] spawned Item")
            assertHas("[world] block 3,64,0 campfire[lit=true] -> campfire[lit=false]")
            assertHas("[world] particles SMOKE")
        }
        run("rb snuff Bob").assertHas("Bob's lights will stay on again")
        run("place Bob 2 64 0 torch")
        // After switching off, a new torch survives 60 ticks.
        run("", 60).assertHasNo("torch -> air")
    }

    @Test
    fun `spawnbreak spawns the mob at the next broken block, and refuses an unknown one`() = withBob { bob ->
        run("rb spawnbreak Bob nosuch").assertHas("'nosuch' is not a valid mob.")
        run("rb spawnbreak Bob zombie").assertHas("The next block Bob breaks will now spawn a zombie")
        run("break Bob 2 63 0", 2).assertHas("[world] spawned Monster")
        // Exactly one mob spawns, since single throws otherwise, and it targets Bob.
        assertEquals(bob, world.getEntitiesByClass(Mob::class.java).single().target)
        // Without the flag only the next break spawns a mob; later breaks spawn nothing.
        run("break Bob 3 63 0", 2).assertHasNo("spawned Monster")
        run("rb spawnbreak Bob zombie true").assertHas("Every block Bob breaks will now spawn a zombie")
        // With true, each break spawns a mob, checked on two breaks in a row.
        repeat(2) { run("break Bob ${4 + it} 63 0", 2).assertHas("[world] spawned Monster") }
        run("rb spawnbreak Bob").assertHas("The next block Bob breaks will no longer spawn anything")
        run("break Bob 6 63 0", 2).assertHasNo("spawned Monster")
    }

    @Test
    fun `spoiled poisons the next food`() = withBob { bob ->
        run("give Bob bread 2")
        run("rb spoiled Bob").assertHas("The next food Bob eats will now be spoiled")
        run("eat Bob")
        // Amplifier 1 means Poison II.
        assertEquals(1, bob.getPotionEffect(PotionEffectType.POISON)!!.amplifier)
        bob.removePotionEffect(PotionEffectType.POISON)
        // Only the next food is spoiled; the second bread is eaten with no poison.
        run("eat Bob").assertHas("[Bob] ate BREAD")
        assertFalse(bob.hasPotionEffect(PotionEffectType.POISON))
        // Switching on with true and then toggling reports that the next food is no longer
        // spoiled.
        run("rb spoiled Bob true")
        run("rb spoiled Bob").assertHas("The next food Bob eats will no longer be spoiled")
    }

    @Test
    fun `squidrain drops unhurtable squids around the target for a while`() = withBob { _ ->
        run("rb squidrain Bob").assertHas("Bob is now in an area with a 100% chance of squid rain")
        val squids = run("", 4).filter { "spawned Squid" in it }
        // Within four ticks at least two squids spawn, all at y 78.0, 14 blocks above Bob's y 64.
        assertTrue(squids.size >= 2 && squids.all { it.contains(", 78.0, ") }, squids.toString())
        val squid = world.getEntitiesByClass(org.bukkit.entity.Squid::class.java).first()
        // Bob's attack logs no damage on a rain squid.
        run("attack Bob #${squid.entityId}").assertHasNo("Squid hurt")
        run("rb squidrain Bob").assertHas("Bob is no longer in squid rain")
        // Switching off stops new squids, and squids already spawned are removed within 101 ticks.
        run("", 101).run { assertHas("[world] removed $squid"); assertHasNo("spawned Squid") }
    }

    @Test
    fun `stampede sends a herd of unhurtable cows at the target, and takes it back`() = withBob { _ ->
        run("rb stampede Bob").run {
            assertHas("Bob just made some cows really angry")
            // All six cows spawn at once when the troll starts.
            assertEquals(6, count { "[world] spawned Cow" in it })
        }
        // any stops at the first tick that logs a cow hitting Bob for 1.0, so the test needs one
        // hit within 40 ticks.
        assertTrue((1..40).any { run("").any { "[world] Bob hurt 1.0 (ENTITY_ATTACK)" in it } })
        val cow = world.getEntitiesByClass(Cow::class.java).first()
        run("attack Bob #${cow.entityId}").assertHasNo("Cow hurt")
        run("rb stampede Bob").run {
            assertHas("Bob is no longer being chased by cows")
            // Switching off removes the same six cows.
            assertEquals(6, count { "[world] removed Cow" in it })
        }
    }

    @Test
    fun `starve drains the hunger on its timer, or at once with 0 ticks`() = withBob { bob ->
        run("rb starve Bob 2").assertHas("Bob's hunger is now decreasing every 2 tick(s)")
        // Food starts at 20, so one point is taken at once and saturation is zeroed so hunger
        // cannot be refilled from it.
        assertEquals(19, bob.foodLevel)
        assertEquals(0f, bob.saturation)
        tick(2)
        // After the 2-tick interval food drops by one more point, from 19 to 18.
        assertEquals(18, bob.foodLevel)
        run("rb starve Bob").assertHas("Bob's hunger is no longer being decreased")
        tick(4)
        // Once off, four ticks leave food at 18.
        assertEquals(18, bob.foodLevel)
        run("rb starve Bob 0").assertHas("Bob is now starving to death")
        // With 0 ticks food drops straight to 0 instead of on a timer.
        assertEquals(0, bob.foodLevel)
    }

    @Test
    fun `storm shows the target a storm with lightning and hides the real weather`() = withBob { _ ->
        run("join Alice")
        run("rb storm Bob 1").run {
            assertHas("Bob is now in the middle of a storm")
            assertHas("[Bob] packet ChangeGameState reason=BEGIN_RAINING")
            assertHas("[Bob] packet ChangeGameState reason=THUNDER_LEVEL_CHANGE value=1.0")
        }
        // Bob alone is sent lightning spawn packets, at least two within 40 ticks at this rate.
        assertTrue(run("", 40).count { "[Bob] packet SpawnEntity" in it && "lightning_bolt" in it } >= 2)
        // A real weather change run on the plugin's scheduler: Alice gets the end of the rain, but
        // Bob gets no weather packet, so his fake storm is kept.
        server.scheduler.runTask(server.pluginManager.getPlugin("Ragebaitinator")!!, Runnable { world.setStorm(true); world.setStorm(false) })
        run("").run { assertHas("[Alice] packet ChangeGameState reason=END_RAINING"); assertHasNo("[Bob] packet ChangeGameState") }
        run("rb storm Bob").run {
            assertHas("Bob's sky has cleared up")
            // Switching off sends Bob an end-of-rain packet, so his client's sky clears.
            assertHas("[Bob] packet ChangeGameState reason=END_RAINING")
        }
        run("", 40).assertHasNo("SpawnEntity")
    }

    @Test
    fun `stutter, uwu and yell rewrite the target's chat`() = withBob { _ ->
        val words = "hello there my dear friend ".repeat(6).trim()
        run("rb stutter Bob").assertHas("Bob is now s-s-stuttering")
        // The regex looks for a stutter such as h-hello: a letter, a hyphen, then the same letter
        // again.
        repeat(2) { assertTrue(run("Bob: $words").any { Regex("<Bob> .*\\b(\\w)-\\1").containsMatchIn(it) }) }
        run("rb stutter Bob").assertHas("Bob can finally finish their sentences")
        run("rb uwu Bob 0").assertHas("Bob is now speaking in UwUspeak")
        // With rate 0, r and l become w, as in hello to hewwo, and love becomes wuv.
        run("Bob: hello world, I love you").assertHas("<Bob> hewwo wowwd, I wuv you")
        run("rb uwu Bob").assertHas("Bob can speak like a normal person again")
        run("rb yell Bob").assertHas("Bob is now YELLING")
        run("Bob: hello").assertHas("<Bob> HELLO")
        run("rb yell Bob").assertHas("Bob has calmed down and is no longer yelling")
        run("Bob: hello").assertHas("<Bob> hello")
    }

    @Test
    fun `taxman takes its cut of every experience orb`() = withBob { _ ->
        run("rb taxman Bob 0.5").assertHas("Bob now pays 50% income tax on all XP")
        // A rate of 0.5 halves each orb: 10 XP gives +5, and the totals grow 5 then 10.
        run("xp Bob 10").assertHas("[Bob] experience +5, 5 in all")
        run("xp Bob 10").assertHas("[Bob] experience +5, 10 in all")
        run("rb taxman Bob").assertHas("Bob has been audited and no longer pays XP tax")
        // Untaxed, the same orb gives the full +10, bringing the total to 20.
        run("xp Bob 10").assertHas("[Bob] experience +10, 20 in all")
    }

    @Test
    fun `thorns turns the target's hits back on it`() = withBob { _ ->
        run("join Alice")
        run("rb thorns Bob").assertHas("Bob will now take damage when they hit someone")
        repeat(2) {
            run("attack Bob Alice").run {
                // Alice takes 0.0 while Bob takes 1.0 as thorns, so Bob's health falls 19 then 18.
                assertHas("[world] Alice hurt 0.0 (ENTITY_ATTACK), health 20.0")
                assertHas("[world] Bob hurt 1.0 (THORNS), health ${19 - it}.0")
            }
        }
        run("rb thorns Bob").assertHas("Bob will no longer take damage when they hit someone")
        // Switched off, the hit lands on Alice for 1.0 and Bob is not hurt.
        run("attack Bob Alice").run { assertHas("Alice hurt 1.0"); assertHasNo("Bob hurt") }
    }

    @Test
    fun `a hit reflected between two thorns targets is not reflected again`() = withBob { _ ->
        run("join Carol")
        run("rb thorns Bob,Carol")
        run("attack Bob Carol").run {
            // When Bob hits Carol and both have thorns, Bob takes the reflected hit once and Carol
            // does not get it bounced back.
            assertEquals(1, count { "[world] Bob hurt 1.0 (THORNS)" in it })
            assertHasNo("Carol hurt 1.0")
        }
    }

    @Test
    fun `tornado chases the target and lifts it`() = withBob { bob ->
        run("rb tornado Bob 3").run {
            assertHas("Bob is now in Texas")
            // Starting the tornado logs 20 cloud particle lines at once.
            assertEquals(20, count { "[world] particles CLOUD" in it })
        }
        // Within 40 ticks the tornado moves Bob by setting his velocity.
        run("", 40).assertHas("[Bob] velocity")
        run("rb tornado Bob").assertHas("The tornado chasing Bob has dissipated")
        run("", 2).assertHasNo("particles CLOUD")
        // Below y 0 the tornado still keeps to the ground under it, here the stone at y -10.
        bob.teleport(Location(world, 0.5, -10.0, 0.5))
        // Here the tornado's particles are not placed at Bob's y of -10.0.
        run("rb tornado Bob 1").run { assertHas("particles CLOUD x1 at"); assertHasNo(", -10.0, ") }
    }

    @Test
    fun `typo misspells the target's commands but not this plug-in's own`() = withBob { _ ->
        run("rb typo Bob 1").assertHas("Bob now has very clumsy fingers")
        repeat(2) {
            // The command text is changed every time, checked twice.
            run("Bob: /spawn now").run { assertHas("Bob issued server command: /"); assertHasNo("command: /spawn now") }
        }
        run("Bob: /rb help").assertHas("Bob issued server command: /rb help")
        // Commands starting with /rb or /ragebaitinator pass through unchanged.
        run("Bob: /ragebaitinator help").assertHas("Bob issued server command: /ragebaitinator help")
        run("rb typo Bob").assertHas("Bob's fingers are no longer clumsy")
        run("Bob: /spawn now").assertHas("Bob issued server command: /spawn now")
    }

    @Test
    fun `vampire sets the target alight in sunlight`() = withBob { bob ->
        run("rb vampire Bob").assertHas("Bob will now combust under sunlight")
        // Bob is set on fire at once for at least 99 ticks.
        assertTrue(bob.fireTicks >= 99)
        run("", 10).assertHas("[world] Bob hurt 1.0 (FIRE_TICK)")
        // A stone block at y 70 above Bob blocks the sunlight, and the small move lets the burning
        // be checked again.
        world.getBlockAt(0, 70, 0).type = Material.STONE
        bob.fireTicks = 0
        run("move Bob 0.5 64 0.6", 10)
        assertEquals(0, bob.fireTicks)
        world.getBlockAt(0, 70, 0).type = Material.AIR
        run("rb vampire Bob").assertHas("Bob will no longer combust under sunlight")
        tick(20)
        // Once off, 20 ticks in sunlight start no fire.
        assertEquals(0, bob.fireTicks)
    }

    @Test
    fun `velocity multiplies the knockback the target's client is sent`() = withBob { bob ->
        run("join Alice")
        run("rb velocity Bob 2.5").assertHas("Bob now has built-in 2.5x velocity hacks")
        // Alice's hit sends Bob 0.4 upward knockback, as after switching off; multiplied by 2.5
        // this gives 1.0.
        repeat(2) { run("attack Alice Bob").assertHas("velocity=Vector3d[x=0.0, y=1.0, z=0.0]") }
        // Alice's hit and knockback, which Bob's client is also sent, are not his to scale.
        val alice = player("Alice")
        during {
            val packets = PacketEvents.getAPI().playerManager
            packets.sendPacket(bob, WrapperPlayServerDamageEvent(alice.entityId, DamageTypes.GENERIC, -1, -1, null))
            packets.sendPacket(bob, WrapperPlayServerEntityVelocity(alice.entityId, Vector3d(0.0, 0.4, 0.0)))
        }.assertHas("entityId=${alice.entityId} velocity=Vector3d[x=0.0, y=0.4, z=0.0]")
        run("rb velocity Bob").assertHas("Bob's velocity is no longer being magnified")
        run("attack Alice Bob").assertHas("velocity=Vector3d[x=0.0, y=0.4, z=0.0]")
    }

    @Test
    fun `void banishes the target below the world, unhurt, and brings it back`() = withBob { bob ->
        run("rb void Bob").run {
            assertHas("Bob has been banished into the void")
            // Bob is teleported far below the world, to y -65536.
            assertHas("[Bob] teleported to 0.5, -65536.0, 0.5")
        }
        // Bob takes no void damage in 20 ticks.
        run("", 20).assertHasNo("Bob hurt")
        // While banished, other teleports fail and return false.
        assertFalse(bob.teleport(Location(world, 0.5, 64.0, 0.5)))
        run("rb void Bob").run {
            assertHas("Bob has been returned from the void")
            assertHas("[Bob] teleported to 0.5, 64.0, 0.5")
        }
        // Switching off returns Bob to y 64.
        assertEquals(64.0, bob.location.y)
    }

    @Test
    fun `wanderhand moves the selected slot on its own`() = withBob { bob ->
        run("rb wanderhand Bob 1").assertHas("Bob's hand will now wander off by itself")
        // Each slot is selected in turn; a slot that doesn't match after two ticks counts as one
        // the hand wandered from.
        val wandered = (1..6).count { slot -> run("hold Bob $slot", 2); bob.inventory.heldItemSlot != slot }
        assertTrue(wandered >= 2, "wandered $wandered times")
        run("rb wanderhand Bob").assertHas("Bob's hand stays where it's told")
        (1..6).forEach { slot -> run("hold Bob $slot", 2); assertEquals(slot, bob.inventory.heldItemSlot) }
    }

    @Test
    fun `trolls end on logout or death, drop incompatible ones, and spare operators`() = withBob { _ ->
        run("rb yell Bob")
        run("quit Bob")
        run("join Bob")
        // The yell troll ended on logout, so Bob's chat after rejoining is not uppercased.
        run("Bob: hi").assertHas("<Bob> hi")
        val again = player("Bob")
        run("rb recoil Bob")
        again.damage(100.0)
        // Damage of 100 kills Bob, so recoil ends and no trolls are active.
        run("rb info Bob").assertHas("Active trolls (0)")
        run("respawn Bob")
        run("rb uwu Bob")
        run("rb yell Bob")
        // Only yell stays active, so starting yell dropped the uwu troll.
        run("rb info Bob").assertHas("Active trolls (1): yell")
        run("join Alice op")
        // Alice joined as an operator, so she is immune to the troll.
        run("rb yell Alice").assertHas("Alice is immune to yell!")
    }
}
