/*
 * Checks the toggle trolls from alienhand to censor. Each one is turned on, and later off, by
 * repeating the same rb command, and each test traces what Bob's actions cause in between. withBob
 * gives every test a fresh TestServer with Alice, an operator 30 blocks west, and Bob, both at
 * 1000 health so blasts don't kill them. Alice also serves as a second viewer, an attacker and a
 * command sender. The boom helper runs the shared one-shot and persistent pattern of the boom
 * trolls, and explodesOr checks that an action either explodes or has its normal outcome.
 */
package sn.inpr.ragebaitinator

import org.bukkit.Material
import org.bukkit.entity.Item
import org.bukkit.entity.Monster
import org.bukkit.entity.Silverfish
import org.bukkit.inventory.ItemStack
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

/** The toggle trolls alienhand to censor, run from the console on Bob, a player who is no operator. */
class ToggleTrollsAlienHandToCensorTest {

    /** A server with Alice (an operator, 30 blocks off) and Bob, both tough enough to live through a blast. */
    private fun withBob(test: (TestServer) -> Unit) = TestServer().use { server ->
        for (name in listOf("Alice", "Bob")) {
            // maxHealth is raised first, since Bukkit refuses a health above the current maximum.
            server.join(name, op = name == "Alice").apply { maxHealth = 1000.0; health = 1000.0 }
        }
        // Bob is at 0.5, 64, 0.5, so Alice ends up at −29.5, 64, 0.5, the spot that the boomhit
        // and cage tests later check.
        server.player("Alice").teleport(server.player("Bob").location.add(-30.0, 0.0, 0.0))
        test(server)
    }

    /**
     * Looks up the block in Bob's world, so it works whatever that world is named.
     */
    private fun TestServer.blocks(x: Int, y: Int, z: Int) = player("Bob").world.getBlockAt(x, y, z)

    /** Asserts that the lines show an explosion or else the action's own outcome, never both. */
    private fun List<String>.explodesOr(outcome: String) =
        assertTrue(any { "explosion" in it } != any { outcome in it }, joinToString("\n"))

    /** Toggles a one-shot boom troll on, then checks a first action explodes, a second not, and the persistent form both. */
    private fun TestServer.boom(troll: String, init: String, deinit: String, action: () -> List<String>) {
        // Assumes the troll starts off for Bob; this command turns it on in its one-shot form.
        run("rb $troll Bob").assertHas(init)
        action().assertHas("explosion of power 5.0")
        // The first explosion used up the one-shot troll, so the second action behaves normally.
        action().assertHasNo("explosion")
        // true turns the troll on again in its persistent form, so both of the next two actions
        // explode.
        run("rb $troll Bob true")
        action().assertHas("explosion of power 5.0")
        action().assertHas("explosion of power 5.0")
        // Repeating the command turns off the persistent form, and the last action must not
        // explode.
        run("rb $troll Bob").assertHas(deinit)
        action().assertHasNo("explosion")
    }

    @Test
    fun `alienhand swings the target's hand for everyone in the world`() = withBob { server ->
        server.run("rb alienhand Bob 5").assertHas("[RB] Bob now has Alien Hand Syndrome")
        val swing = "packet EntityAnimation entityId=${server.player("Bob").entityId} type=SWING_MAIN_ARM"
        // After 7 ticks the swing packet reaches both Bob and Alice. Another 7 ticks bring a
        // further swing that Alice sees.
        server.tick(7).run { assertHas("[Bob] $swing"); assertHas("[Alice] $swing") }
        server.tick(7).assertHas("[Alice] $swing")
        server.run("rb alienhand Bob").assertHas("[RB] Bob has been cured of Alien Hand Syndrome")
        // Once Bob is cured, 20 ticks pass without any packet.
        server.tick(20).assertHasNo("packet")
    }

    @Test
    fun `annoy plays villager sounds to the target alone`() = withBob { server ->
        server.run("rb annoy Bob").run {
            assertHas("[RB] Bob is now hearing voices in their head")
            // The sound plays at Bob's spot and only for him; Alice hears nothing.
            assertHas("[Bob] sound entity.villager.ambient at 0.5, 64.0, 0.5")
            assertHasNo("[Alice] sound")
        }
        // Within 200 ticks the villager voice plays again.
        server.tick(200).assertHas("[Bob] sound entity.villager.ambient")
        server.run("rb annoy Bob").assertHas("[RB] The voices of the villagers have left Bob alone... for now")
        server.tick(200).assertHasNo("sound")
    }

    @Test
    fun `anorexia keeps the target from eating`() = withBob { server ->
        server.run("give Bob bread 2")
        // A food level of 10 leaves room to eat, so only the troll can stop it.
        server.player("Bob").foodLevel = 10
        server.run("rb anorexia Bob").assertHas("[RB] Bob has now completely lost their appetite")
        server.run("use Bob").assertHasNo("ate")
        server.run("use Bob").assertHasNo("ate")
        // Both blocked uses left the 2 bread in Bob's hand.
        assertEquals(2, server.player("Bob").inventory.itemInMainHand.amount)
        server.run("rb anorexia Bob").assertHas("[RB] Bob can now eat again")
        // Once eating is allowed, one bread raises food from 10 to 14.
        server.run("use Bob").assertHas("[Bob] ate BREAD, food 14")
    }

    @Test
    fun `apocalypse spawns monsters in the dark around the target up to the cap`() = withBob { server ->
        val world = server.player("Bob").world
        fun monsters() = world.getEntitiesByClass(Monster::class.java)
        // Forty ticks of daytime spawn nothing.
        server.run("rb apocalypse Bob 20 3", 40).assertHas("[RB] Bob is now living through the apocalypse")
        assertEquals(0, monsters().size, "none by day")
        // Setting time 18000 makes it night. Within 20 ticks monsters spawn up to the cap of 3,
        // each at least 24 blocks from Bob.
        server.run("time 18000", 20).assertHas("[world] spawned Monster")
        assertEquals(3, monsters().size)
        assertTrue(monsters().all { it.location.distance(server.player("Bob").location) >= 24 })
        monsters().first().remove()
        server.tick(10)
        // A removed monster is replaced within 10 ticks.
        assertEquals(3, monsters().size, "a dead one is replaced")
        server.run("rb apocalypse Bob").assertHas("[RB] Bob is safe from the apocalypse for now")
        monsters().first().remove()
        // After the troll is off, a removed monster is no longer replaced.
        server.tick(40).assertHasNo("spawned")
    }

    @Test
    fun `aquaphobia hurts the target while in water`() = withBob { server ->
        server.blocks(3, 64, 0).type = Material.WATER
        server.run("rb aquaphobia Bob").assertHas("[RB] Bob now has aquagenic urticaria")
        // Stepping into the water hurts at once, 3.0 with cause LAVA, and the next line shows it
        // repeats within 10 ticks.
        server.run("move Bob 3.5 64 0.5").assertHas("Bob hurt 3.0 (LAVA)")
        server.tick(10).assertHas("Bob hurt 3.0 (LAVA)")
        // At x 5.5 Bob is out of the water, and 20 ticks pass without harm.
        server.run("move Bob 5.5 64 0.5", 20).assertHasNo("hurt")
        server.run("rb aquaphobia Bob").assertHas("[RB] Bob has been cured of aquagenic urticaria")
        server.run("move Bob 3.5 64 0.5", 20).assertHasNo("hurt")
    }

    @Test
    fun `backwards reverses the target's chat`() = withBob { server ->
        server.run("rb backwards Bob").assertHas("[RB] Bob is now speaking backwards")
        // The whole message is reversed letter by letter, so "hello there" becomes "ereht olleh"
        // for Alice.
        server.run("Bob: hello there").assertHas("[Alice] <Bob> ereht olleh")
        server.run("Bob: abc").assertHas("<Bob> cba")
        server.run("rb backwards Bob").assertHas("[RB] Bob is no longer speaking backwards")
        server.run("Bob: hello there").assertHas("<Bob> hello there")
    }

    @Test
    fun `badankles makes a small drop hurt`() = withBob { server ->
        fun jump() = listOf("~2", "~-1", "~-1").flatMap { server.run("move Bob ~ $it ~") }
        server.run("rb badankles Bob").assertHas("[RB] Bob is now on Life Alert")
        // That 2-block drop hurts 2.0 with cause FALL.
        jump().assertHas("Bob hurt 2.0 (FALL)")
        jump().assertHas("Bob hurt 2.0 (FALL)")
        server.run("rb badankles Bob").assertHas("[RB] Bob is no longer on Life Alert")
        // With the troll off, the same drop does no harm.
        jump().assertHasNo("hurt")
    }

    @Test
    fun `badloot turns the catch into silverfish that go for the angler`() = withBob { server ->
        val bob = server.player("Bob")
        server.run("give Bob fishing_rod")
        server.run("rb badloot Bob").assertHas("[RB] Bob is now an extremely unlucky fisher(wo)man")
        repeat(2) {
            // With ticks = 0, each cast shows the caught Item removed and silverfish spawned in
            // its place.
            server.run("fish Bob", 0).run { assertHas("removed Item"); assertHas("spawned Silverfish") }
        }
        val silverfish = bob.world.getEntitiesByClass(Silverfish::class.java)
        // Two casts give between 2 and 4 silverfish, all targeting Bob.
        assertTrue(silverfish.size in 2..4 && silverfish.all { it.target == bob })
        server.run("rb badloot Bob").assertHas("[RB] Bob now has regular fishing luck")
        // With normal luck the catch is a plain Item, and nothing is removed.
        server.run("fish Bob", 0).run { assertHas("spawned Item"); assertHasNo("removed"); assertHasNo("Silverfish") }
    }

    @Test
    fun `bleed hurts every second for a while after a hit`() = withBob { server ->
        server.run("rb bleed Bob 2 1.5").assertHas("[RB] Bob will now bleed after getting hurt")
        repeat(2) {
            // Each hit from Alice starts the bleeding again, as the second pass of the loop shows.
            server.run("attack Alice Bob").assertHas("[Bob] You are bleeding...")
            // Each bleed also shows 15 block particles.
            server.tick(20).run { assertHas("Bob hurt 1.5 (CUSTOM)"); assertHas("particles BLOCK x15") }
            server.tick(20).assertHas("Bob hurt 1.5")
            server.tick(20).assertHasNo("hurt")
        }
        server.run("rb bleed Bob").assertHas("[RB] Bob has stopped bleeding")
        // Once stopped, 40 ticks after a hit bring no bleeding message and no CUSTOM damage.
        server.run("attack Alice Bob", 40).run { assertHasNo("bleeding"); assertHasNo("CUSTOM") }
    }

    @Test
    fun `bludger chases the target and blows up on them`() = withBob { server ->
        server.run("rb bludger Bob").run {
            assertHas("[world] spawned Snowball")
            assertHas("[RB] Bob is now being chased by a flying fire ball thing")
        }
        // Within 60 ticks the snowball reaches Bob, explodes at power 4.0 at y 65 above his spot,
        // and is removed.
        server.tick(60).run { assertHas("explosion of power 4.0 at 0.5, 65"); assertHas("removed Snowball") }
        // That explosion ended the troll, so the same command turns it on again rather than off.
        server.run("rb bludger Bob").assertHas("is now being chased")
        // Turning it off removes the chasing snowball, so the next 60 ticks bring no explosion.
        server.run("rb bludger Bob").run {
            assertHas("[RB] Bob is no longer being chased by a flying fire ball thing")
            assertHas("removed Snowball")
        }
        server.tick(60).assertHasNo("explosion")
    }

    @Test
    fun `bomb rains the chosen projectile on the target`() = withBob { server ->
        server.run("rb bomb Bob snowball", 10).run {
            assertHas("[RB] Bob is now in a snow storm")
            // In 10 ticks at least five snowballs spawn, and their hits deal 0.0 damage.
            assertTrue(count { "spawned Snowball" in it } >= 5)
            assertHas("Bob hurt 0.0 (PROJECTILE)")
        }
        server.run("rb bomb Bob").assertHas("[RB] Bob is no longer in a snow storm")
        // After the storm ends, 5 ticks spawn nothing.
        server.tick(5).assertHasNo("spawned")
        // With no projectile named, the troll rains arrows instead.
        server.run("rb bomb Bob", 10).run { assertHas("[RB] Bob is now a pincushion"); assertHas("spawned Arrow"); assertHas("(PROJECTILE)") }
    }

    @Test
    fun `boombed blows up the bed instead of sleeping`() = withBob { server ->
        server.blocks(12, 64, 0).type = Material.RED_BED
        // Time 18000 is night, so Bob can use the bed at (12, 64, 0).
        server.run("time 18000")
        server.boom("boombed", "[RB] The next bed Bob sleeps in will now explode",
            "[RB] The next bed Bob sleeps in will no longer explode") {
            // Each use must either explode or show Bob sleeping in the bed, never both.
            server.run("use Bob 12 64 0").also { it.explodesOr("sleeps in the bed") }
        }
    }

    @Test
    fun `boombreak blows up the broken block, breaking others when destructive`() = withBob { server ->
        var x = 10
        server.boom("boombreak", "[RB] The next block Bob breaks will now explode",
            "[RB] The next block Bob breaks will no longer explode") {
            server.run("break Bob ${x++} 63 0").also { it.assertHas("grass_block -> air") }
        }
        // The boom run left the troll off. The arguments false and true turn it on so that the
        // next break also breaks nearby blocks.
        server.run("rb boombreak Bob false true")
        server.run("break Bob 20 63 0").assertHas("explosion of power 5.0 at 20.0, 63.0, 0.0, ")
        // The blast at (20, 63, 0) clears the block below it, (20, 62, 0).
        assertEquals(Material.AIR, server.blocks(20, 62, 0).type)
    }

    @Test
    fun `boomcontainer blows up the opened container`() = withBob { server ->
        server.blocks(12, 64, 0).type = Material.CHEST
        server.boom("boomcontainer", "[RB] The next container Bob opens will now explode",
            "[RB] The next container Bob opens will no longer explode") {
            // Closes whatever the use opened before the next action uses the chest again.
            server.run("use Bob 12 64 0").also { server.player("Bob").closeInventory() }
        }
        // With the troll off, the chest simply opens.
        server.run("use Bob 12 64 0").assertHas("[Bob] inventory \"Chest\"")
    }

    @Test
    fun `boomdrop blows up the dropped item`() = withBob { server ->
        server.player("Bob").inventory.setItemInMainHand(ItemStack(Material.STONE, 10))
        server.boom("boomdrop", "[RB] The next item Bob drops will now explode",
            "[RB] The next item Bob drops will no longer explode") {
            // With ticks = 0 the dropped Item is seen as it spawns.
            server.run("drop Bob", 0).also { it.assertHas("spawned Item") }
        }
    }

    @Test
    fun `boomeat blows up the target instead of eating`() = withBob { server ->
        val bob = server.player("Bob")
        // Food starts at 0 so every bread can be eaten.
        bob.foodLevel = 0
        server.boom("boomeat", "[RB] Bob will now explode the next time they eat something",
            "[RB] Bob will no longer explode next time they eat something") {
            // A fresh bread goes into Bob's hand each time, because eating uses one up.
            bob.inventory.setItemInMainHand(ItemStack(Material.BREAD))
            server.run("use Bob").also { it.explodesOr("ate BREAD") }
        }
        // Only the two actions that didn't explode ate bread, raising food from 0 to 8.
        assertEquals(8, bob.foodLevel)
    }

    @Test
    fun `boomelytra blows up the target when a glide starts, not when it stops`() = withBob { server ->
        val bob = server.player("Bob")
        server.boom("boomelytra", "[RB] Bob will now explode the next time they start gliding",
            "[RB] Bob will no longer explode next time they start gliding") {
            // Bob is set to not gliding, so each glide command starts a new glide.
            bob.isGliding = false
            server.run("glide Bob").also { it.explodesOr("[Bob] glides") }
        }
        server.run("rb boomelytra Bob true")
        // The persistent form is on. Bob is still gliding from the last boom action, so this glide
        // stops him without an explosion.
        server.run("glide Bob").run { assertHasNo("explosion"); assertHas("[Bob] stops gliding") }
        // The next glide starts a new one, which explodes instead of printing the "glides" line.
        server.run("glide Bob").run { assertHas("explosion"); assertHasNo("glides") }
    }

    @Test
    fun `boomfirework blows up the target instead of a boost`() = withBob { server ->
        val bob = server.player("Bob")
        bob.isGliding = true
        bob.inventory.setItemInMainHand(ItemStack(Material.FIREWORK_ROCKET, 10))
        server.boom("boomfirework", "[RB] Bob will now explode the next time they firework boost",
            "[RB] Bob will no longer explode next time they firework boost") { server.run("use Bob") }
        // Of the five uses, only the second and fifth boosted, so 10 − 2 = 8 rockets remain.
        assertEquals(8, bob.inventory.itemInMainHand.amount, "only the two boosts use a rocket")
        bob.isGliding = false
        // The troll is on again, but Bob is not gliding, so using a rocket causes no explosion.
        server.run("rb boomfirework Bob")
        server.run("use Bob").assertHasNo("explosion")
    }

    @Test
    fun `boomhit blows up the entity the target hits`() = withBob { server ->
        server.boom("boomhit", "[RB] The next entity Bob hits will now explode",
            "[RB] The next entity Bob hits will no longer explode") {
            // Every hit still hurts Alice by 1.0, whether or not it explodes.
            server.run("attack Bob Alice").also { it.assertHas("Alice hurt 1.0 (ENTITY_ATTACK)") }
        }
        server.run("rb boomhit Bob")
        // The blast is at Alice's spot, −29.5, 64.0, 0.5, because she is the entity hit.
        server.run("attack Bob Alice").assertHas("explosion of power 5.0 at -29.5, 64.0, 0.5")
    }

    @Test
    fun `boompickup blows up the item the target would pick up`() = withBob { server ->
        val world = server.player("Bob").world
        server.boom("boompickup", "[RB] The next item Bob picks up will now explode",
            "[RB] The next item Bob picks up will no longer explode") {
            world.dropItem(server.player("Bob").location, ItemStack(Material.COD))
            // A cod is dropped at Bob's feet, and 12 ticks are enough for him to pick it up.
            server.tick(12).also { it.explodesOr("[Bob] picked up COD") }
        }
    }

    @Test
    fun `boomplace blows up the placed block and takes it back`() = withBob { server ->
        server.player("Bob").inventory.setItemInMainHand(ItemStack(Material.COBBLESTONE, 10))
        // x starts at 10 and grows, so each use targets the top of a fresh block at y 63 and
        // places at y 64.
        var x = 10
        server.boom("boomplace", "[RB] The next block Bob places will now explode",
            "[RB] The next block Bob places will no longer explode") {
            server.run("use Bob ${x++} 63 0").also { it.assertHas("air -> cobblestone") }
        }
        // The first placement exploded and was taken back, leaving air; the second was kept.
        assertEquals(Material.AIR, server.blocks(10, 64, 0).type)
        assertEquals(Material.COBBLESTONE, server.blocks(11, 64, 0).type)
        // Five placements were made and two were kept, the second and the fifth, so 10 − 2 = 8
        // blocks remain.
        assertEquals(8, server.player("Bob").inventory.itemInMainHand.amount, "only the placements kept use a block")
    }

    @Test
    fun `brittle makes the next hit lethal, once`() = withBob { server ->
        server.run("rb brittle Bob").assertHas("[RB] Bob will now die next time they take damage")
        // Alice's hit kills Bob despite his 1000 health.
        server.run("attack Alice Bob").assertHas("[console] Bob died")
        server.run("respawn Bob")
        // The lethal hit used up the troll, so a later hit deals only 1.0.
        server.run("attack Alice Bob").run { assertHas("Bob hurt 1.0"); assertHasNo("died") }
        server.run("rb brittle Bob")
        // Turning the troll on and then off again leaves the next hit harmless.
        server.run("rb brittle Bob").assertHas("[RB] Bob will no longer die next time they take damage")
        server.run("attack Alice Bob").assertHasNo("died")
    }

    @Test
    fun `bucketswap swaps water and lava`() = withBob { server ->
        val bob = server.player("Bob")
        bob.inventory.setItemInMainHand(ItemStack(Material.WATER_BUCKET))
        server.run("rb bucketswap Bob").assertHas("[RB] Bob's buckets are now having an identity crisis")
        // A water bucket used on the top of (3, 63, 0) places lava at (3, 64, 0).
        server.run("use Bob 3 63 0").assertHas("block 3,64,0 air -> lava")
        server.run("use Bob 5 63 0").assertHas("block 5,64,0 air -> lava")
        bob.inventory.setItemInMainHand(ItemStack(Material.LAVA_BUCKET))
        server.run("use Bob 7 63 0").assertHas("block 7,64,0 air -> water")
        // Under the troll, the lava bucket places water and remains a lava bucket in Bob's hand.
        assertEquals(Material.LAVA_BUCKET, bob.inventory.itemInMainHand.type)
        server.run("rb bucketswap Bob").assertHas("[RB] Bob's buckets are now back to normal")
        server.run("use Bob 9 63 0").assertHas("block 9,64,0 air -> lava")
        // Back to normal, the lava bucket places lava and leaves an empty bucket.
        assertEquals(Material.BUCKET, bob.inventory.itemInMainHand.type)
    }

    @Test
    fun `butterfingers makes the target drop the held item`() = withBob { server ->
        val bob = server.player("Bob")
        // With chance 1, every trigger drops the held item.
        server.run("rb butterfingers Bob 1").assertHas("[RB] Bob now has butterfingers")
        bob.inventory.setItemInMainHand(ItemStack(Material.STONE, 3))
        // Swinging while holding stone spawns an Item and empties Bob's hand.
        server.run("swing Bob", 2).assertHas("spawned Item#")
        assertTrue(bob.inventory.itemInMainHand.type.isAir)
        bob.inventory.setItemInMainHand(ItemStack(Material.STONE))
        // A break right after the drop spawns no stone.
        server.run("break Bob 2 63 2", 2).assertHasNo("(STONE)")
        // Waits 300 ms of real time, not ticks, before the next break, which does drop the stone.
        Thread.sleep(300)
        server.run("break Bob 4 63 4", 2).assertHas("(STONE)")
        server.run("rb butterfingers Bob").assertHas("[RB] Bob has a firm grip again")
        bob.inventory.setItemInMainHand(ItemStack(Material.STONE))
        Thread.sleep(300)
        // After the troll is off and the same wait passes, a swing drops nothing.
        server.run("swing Bob", 2).assertHasNo("spawned")
    }

    @Test
    fun `cage builds a cage around the target that holds them until it is rolled back`() = withBob { server ->
        server.run("rb cage Bob").run {
            // Glass panes go up at Bob's height, a coal block goes at (0, 64, 0), and Bob is
            // lifted to y 65.5 inside the cage.
            assertHas("[world] block 1,65,0 air -> glass_pane")
            assertHas("[world] block 0,64,0 air -> coal_block")
            assertHas("[Bob] teleported to 0.5, 65.5, 0.5")
            assertHas("[RB] Bob is now in a cage")
        }
        // A move three blocks east is undone, back to the cage's center.
        server.run("move Bob ~3 ~ ~").assertHas("[Bob] moved back to 0.5, 65.5, 0.5")
        // Breaking a pane just sends glass_pane for that spot back to Bob.
        server.run("break Bob 1 65 0").assertHas("[Bob] block change 1,65,0 minecraft:glass_pane")
        server.player("Bob").health = 0.0
        // Even after death, respawning puts Bob back inside the cage within 2 ticks.
        server.run("respawn Bob", 2).assertHas("[Bob] teleported to 0.5, 65.5, 0.5")
        server.run("rb cage Bob").run {
            assertHas("[RB] Bob is now free")
            // Freeing Bob removes the panes, and he can move away again.
            assertHas("[world] block 1,65,0 glass_pane -> air")
        }
        server.run("move Bob ~3 ~ ~").assertHasNo("moved back")
        // Sent by Alice with true, the cage puts Bob at her x and z, at y 67.5.
        server.run("Alice: /rb cage Bob true").assertHas("[Bob] teleported to -29.5, 67.5, 0.5")
    }

    @Test
    fun `censor stars words by chance`() = withBob { server ->
        server.run("rb censor Bob 1").assertHas("[RB] Bob is now being censored")
        server.run("Bob: hello there").assertHas("[Alice] <Bob> ***** *****")
        server.run("Bob: hi").assertHas("<Bob> **")
        server.run("rb censor Bob").assertHas("[RB] Bob is no longer being censored")
        server.run("Bob: hello there").assertHas("<Bob> hello there")
        server.run("rb censor Bob 0")
        // With chance 0 nothing is starred.
        server.run("Bob: hello there").assertHas("<Bob> hello there")
    }

    @Test
    fun `trolls end on logout or death, drop incompatible ones and spare operators`() = withBob { server ->
        server.run("rb annoy Bob")
        server.run("quit Bob")
        server.join("Bob")
        // Quitting ended annoy, so after rejoining the same command turns it on again, and the
        // voice plays within 200 ticks.
        server.run("rb annoy Bob", 200).run { assertHas("is now hearing voices"); assertHas("[Bob] sound") }

        server.run("rb bleed Bob")
        server.player("Bob").health = 0.0
        server.run("respawn Bob")
        // Dying ended bleed, so the command turns it on again rather than off.
        server.run("rb bleed Bob").assertHas("[RB] Bob will now bleed after getting hurt")

        server.run("rb censor Bob 1")
        server.run("rb backwards Bob")
        // Turning on backwards after censor replaced censor, so "abc" comes out reversed without
        // stars.
        server.run("Bob: abc").assertHas("<Bob> cba")
        server.run("rb censor Bob 1").assertHas("[RB] Bob is now being censored")
        // Censor in turn replaces backwards, so "abc" comes out starred and not reversed.
        server.run("Bob: abc").assertHas("<Bob> ***")

        // Alice is an operator, so annoy is refused and no sound plays.
        server.run("rb annoy Alice").run { assertHas("[RB] Alice is immune to annoy!"); assertHasNo("sound") }
    }
}
