/*
 * Exercises the trolls from leet through randompotion on the same TestServer, plus the rules for
 * ending on quit or death, dropping incompatible trolls and sparing operators. Each test switches
 * a troll with an "rb" console command, drives the game through run and tick, and checks the
 * returned console, chat, packet and world lines, often with direct Bukkit state alongside.
 * Several tests also push packets of their own through PacketEvents inside during, to show that
 * the troll rewrites later server packets as well as the ones it sends itself.
 */
package sn.inpr.ragebaitinator

import com.github.retrooper.packetevents.PacketEvents
import com.github.retrooper.packetevents.protocol.item.ItemStack as ProtocolItem
import com.github.retrooper.packetevents.protocol.item.type.ItemTypes
import com.github.retrooper.packetevents.protocol.player.Equipment
import com.github.retrooper.packetevents.protocol.player.EquipmentSlot
import com.github.retrooper.packetevents.wrapper.play.server.WrapperPlayServerEntityEquipment
import com.github.retrooper.packetevents.wrapper.play.server.WrapperPlayServerEntityMetadata
import org.bukkit.Location
import org.bukkit.Material
import org.bukkit.entity.Cow
import org.bukkit.entity.Item
import org.bukkit.entity.Monster
import org.bukkit.entity.Silverfish
import org.bukkit.inventory.ItemStack
import org.bukkit.potion.PotionEffectType
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

/** Toggle trolls leet to randompotion, each on, at work and off, through console lines and the stand-in. */
class ToggleTrollsLeetToRandomPotionTest {

    /**
     * Location at height 64 in the first world, the height the players stand at.
     */
    private fun TestServer.at(x: Double, z: Double) = Location(server.worlds[0], x, 64.0, z)

    /**
     * Shared check for the word-rewriting trolls. The message must come out the same way twice, so
     * the rewrite must not change between messages, and it must be unchanged once the troll is
     * off.
     */
    private fun chatTroll(troll: String, on: String, said: String, shown: String, off: String) = TestServer().use { s ->
        s.join("Bob")
        s.run("rb $troll Bob").assertHas("[console] [RB] Bob $on")
        s.run("Bob: $said").assertHas("[Bob] <Bob> $shown")
        s.run("Bob: $said").assertHas("[Bob] <Bob> $shown")
        s.run("rb $troll Bob").assertHas("[console] [RB] Bob $off")
        s.run("Bob: $said").assertHas("[Bob] <Bob> $said")
    }

    @Test
    fun leet() = chatTroll("leet", "is now speaking 1337", "this is a test", "7h15 15 4 7357", "is no longer speaking leetspeak")

    @Test
    fun mock() = chatTroll("mock", "is now TaLkInG vErY oBnOxIoUsLy", "this is a test", "tHiS iS a TeSt", "has now stopped whatever that was")

    @Test
    fun oink() = chatTroll("oink", "is now speaking in pig latin", "hello world", "ellohay orldway", "is no longer speaking in pig latin")

    @Test
    fun pirate() = chatTroll("pirate", "now talks like a pirate, arr", "hello my friend", "ahoy me matey", "has left the high seas")

    @Test
    fun levitate() = TestServer().use { s ->
        val bob = s.join("Bob")
        // Each tick sets Bob's velocity to 0.5 straight up.
        s.run("rb levitate Bob 0.5").assertHas("Bob is now ascending to the heavens")
        val lifted = s.tick(20)
        // At least 19 of the 20 ticks must show that exact upward push.
        assertTrue(lifted.count { it == "[Bob] velocity 0.0, 0.5, 0.0" } >= 19, lifted.joinToString("\n"))
        // Flight is allowed for a tick every 10 ticks, and the client never hears of it.
        lifted.assertHasNo("flightAllowed=true")
        // Every abilities packet the client does get reports flight as not allowed.
        lifted.assertHas("flightAllowed=false")
        // Between those ticks, the server-side flag is false too.
        assertFalse(bob.allowFlight)
        s.run("rb levitate Bob").assertHas("Bob is now falling back towards the earth")
        // Once off, no velocity is set.
        s.tick(20).assertHasNo("velocity")
    }

    @Test
    fun lockhotbar() = TestServer().use { s ->
        val bob = s.join("Bob")
        s.run("give Bob stone")
        s.run("rb lockhotbar Bob").assertHas("Bob is now stuck with the item they're holding")
        s.run("hold Bob 3")
        // Switching to slot 3 is refused, and the held slot stays at 0.
        assertEquals(0, bob.inventory.heldItemSlot)
        // Swapping hands is refused as well.
        s.run("swap Bob").assertHas("[Bob] hands stay as they were")
        s.run("rb lockhotbar Bob").assertHas("Bob can change their held item again")
        s.run("swap Bob")
        // Off, the swap moves the stone into the off hand and slot changes work again.
        assertEquals(Material.STONE, bob.inventory.itemInOffHand.type)
        s.run("hold Bob 3")
        assertEquals(3, bob.inventory.heldItemSlot)
    }

    @Test
    fun lockinv() = TestServer().use { s ->
        val bob = s.join("Bob")
        s.run("give Bob stone")
        s.run("rb lockinv Bob").assertHas("Bob can no longer touch their inventory")
        // The stone that was given sits in click slot 36, and clicking it changes nothing.
        s.run("click Bob 36").assertHas("[Bob] slot 36 stays STONE")
        bob.setItemOnCursor(ItemStack(Material.DIRT, 4))
        // A drag over two slots leaves all 4 dirt on the cursor.
        s.run("drag Bob 10 11").assertHas("[Bob] the cursor keeps 4 DIRT")
        s.run("rb lockinv Bob").assertHas("Bob can touch their inventory again")
        s.run("click Bob 36")
        assertEquals(Material.STONE, bob.itemOnCursor.type)
        // Off, the click swaps: the stone goes to the cursor and the dirt into inventory slot 0.
        assertEquals(Material.DIRT, bob.inventory.getItem(0)!!.type)
    }

    @Test
    fun lost() = TestServer().use { s ->
        s.join("Bob")
        // Each of the 2 ticks sends a fake spawn point with any x and z and y 0.
        val spun = s.run("rb lost Bob", 2)
        spun.assertHas("An unknown force is now interfering with Bob's compass")
        assertEquals(2, spun.count { Regex("""\[Bob] packet SpawnPosition position=Vector3i\[x=-?\d+, y=0, z=-?\d+]""").matches(it) })
        s.run("rb lost Bob", 3).run {
            assertHas("Bob's compass is now back to normal")
            // Off, the real spawn at 0, 64, 0 is sent back, and no fake with y 0 follows in 3
            // ticks.
            assertHas("[Bob] packet SpawnPosition position=Vector3i[x=0, y=64, z=0]")
            assertHasNo("y=0,")
        }
    }

    @Test
    fun loyalty() = TestServer().use { s ->
        s.join("Bob")
        s.run("rb loyalty Bob").assertHas("Any projectile Bob shoots will now home in on them")
        // Reads the z of where the arrow lands; the arrow is shot along z.
        fun landing(lines: List<String>) = Regex("lands at [-\\d.]+, [-\\d.]+, ([-\\d.]+)").find(lines.joinToString("\n"))!!.groupValues[1].toDouble()
        // With loyalty on, the arrow lands less than 4 blocks out, both times.
        repeat(2) { assertTrue(landing(s.run("shoot Bob", 40)) < 4) }
        s.run("rb loyalty Bob").assertHas("Any projectile Bob shoots will no longer home in on them")
        // Off, the same shot lands more than 10 blocks out.
        assertTrue(landing(s.run("shoot Bob", 40)) > 10)
    }

    @Test
    fun magnet() = TestServer().use { s ->
        s.join("Bob")
        val world = s.server.worlds[0]
        val zombie = world.spawn(s.at(10.5, 0.5), Monster::class.java)
        val cow = world.spawn(s.at(0.5, 10.5), Cow::class.java)
        s.run("rb magnet Bob").assertHas("Unpleasant entities are now being attracted to Bob")
        // The troll pulls at once: the zombie 10 blocks out along x gets -0.4 toward Bob.
        assertEquals(-0.4, zombie.velocity.x, 1e-9)
        s.tick(1)
        // One tick later it is -0.8, so 0.4 is added each tick.
        assertEquals(-0.8, zombie.velocity.x, 1e-9)
        // The cow is passive and is not moved.
        assertEquals(0.0, cow.velocity.lengthSquared())
        s.run("rb magnet Bob").assertHas("Unpleasant entities are no longer attracted to Bob")
        s.tick(5)
        // Off, the pull stops and the velocity stays at -0.8.
        assertEquals(-0.8, zombie.velocity.x, 1e-9)
    }

    @Test
    fun midas() = TestServer().use { s ->
        s.join("Alice")
        s.join("Bob")
        s.run("rb midas Bob").assertHas("The ground beneath Bob now turns to gold")
        // The block under Bob turns to gold on Bob's client only.
        s.run("move Bob 1.5 64 0.5").assertHas("[Bob] block change 1,63,0 minecraft:gold_block")
        // A move within the same block changes nothing.
        s.run("move Bob 1.7 64 0.5").assertHasNo("block change")
        s.run("move Bob 2.5 64 0.5").run {
            assertHas("[Bob] block change 2,63,0 minecraft:gold_block")
            // Alice is sent none of the gold.
            assertHasNo("[Alice]")
        }
        s.run("rb midas Bob").run {
            assertHas("The ground beneath Bob is no longer turning to gold")
            // Off, the gold spots go back to grass.
            assertHas("[Alice] block change 1,63,0 minecraft:grass_block")
            assertHas("[Bob] block change 2,63,0 minecraft:grass_block")
        }
        // Off, moving on turns nothing to gold.
        s.run("move Bob 3.5 64 0.5").assertHasNo("block change")
    }

    @Test
    fun mobmask() = TestServer().use { s ->
        s.join("Bob")
        val world = s.server.worlds[0]
        val zombie = world.spawn(s.at(5.5, 0.5), Monster::class.java)
        val cow = world.spawn(s.at(0.5, 5.5), Cow::class.java)
        // An unknown mob name is refused with this message.
        s.run("rb mobmask Bob nosuch").assertHas("'nosuch' is not a valid mob.")
        s.run("rb mobmask Bob").run {
            assertHas("Bob now sees every mob as a creeper")
            // With no mob named, each mob is re-spawned on Bob's client as a creeper under its own
            // entity id.
            assertTrue(any { "[Bob] packet SpawnEntity entityId=${zombie.entityId} " in it && "entityType=minecraft:creeper " in it })
            assertTrue(any { "[Bob] packet SpawnEntity entityId=${cow.entityId} " in it && "entityType=minecraft:creeper " in it })
        }
        s.run("rb mobmask Bob").run {
            assertHas("Bob can tell the mobs apart again")
            // Off, each mob is re-spawned for Bob as its true type.
            assertTrue(any { "[Bob] packet SpawnEntity entityId=${zombie.entityId} " in it && "entityType=minecraft:zombie " in it })
            assertTrue(any { "[Bob] packet SpawnEntity entityId=${cow.entityId} " in it && "entityType=minecraft:cow " in it })
        }
    }

    @Test
    fun `mobmask off for one of two targets unmasks the mobs for that one`() = TestServer().use { s ->
        s.join("Bob")
        s.join("Carol")
        val silverfish = s.server.worlds[0].spawn(s.at(5.5, 0.5), Silverfish::class.java)
        s.run("rb mobmask Bob,Carol cow")
        s.run("rb mobmask Bob").run {
            // Turning the troll off for one of two targets re-sends the true mob to that one only;
            // Carol is sent nothing.
            assertTrue(any { "[Bob] packet SpawnEntity entityId=${silverfish.entityId} " in it && "entityType=minecraft:silverfish " in it })
            assertHasNo("[Carol] packet SpawnEntity")
        }
    }

    @Test
    fun narcolepsy() = TestServer().use { s ->
        val bob = s.join("Bob")
        s.run("rb narcolepsy Bob").assertHas("Bob will now randomly fall asleep")
        var ticks = 0
        // Ticks one at a time until the sleeping pose with a bed at 0, 64, 0 shows up, failing
        // after 900 ticks.
        while (s.tick(1).none { "6=SLEEPING, 14=Optional[Vector3i[x=0, y=64, z=0]]" in it }) {
            assertTrue(++ticks <= 900, "never fell asleep")
        }
        // While asleep, any move, sideways or up, is undone.
        s.run("move Bob 3 64 0").assertHas("[Bob] moved back to 0.5, 64.0, 0.5")
        s.run("move Bob ~ 65 ~").assertHas("[Bob] moved back to 0.5, 64.0, 0.5")
        // Bob wakes within 140 ticks, shown by the wake-up animation.
        s.tick(140).assertHas("[Bob] packet EntityAnimation entityId=${bob.entityId} type=WAKE_UP")
        s.run("move Bob 3 64 0")
        // Awake again, a move sticks.
        assertEquals(3.0, bob.location.x)
        s.run("rb narcolepsy Bob").assertHas("Bob is now wide awake")
    }

    @Test
    fun nobucket() = TestServer().use { s ->
        val bob = s.join("Bob")
        s.run("give Bob water_bucket")
        // Both options false would block nothing, so the command is refused.
        s.run("rb nobucket Bob false false").assertHas("[console] [RB] At least one of the options has to be true.")
        s.run("rb nobucket Bob").assertHas("Bob is no longer able to use buckets")
        // With both options on, emptying the bucket is refused.
        s.run("bucket Bob 2 63 2").assertHas("[Bob] the bucket stays full")
        s.run("rb nobucket Bob").assertHas("Bob is now able to use buckets")
        // Off, the water lands on the block above the one clicked.
        s.run("bucket Bob 2 63 2").assertHas("[world] block 2,64,2 air -> water")
        s.run("rb nobucket Bob false")
        // With the first option false, the remaining option still stops the empty bucket from
        // filling.
        s.run("bucket Bob 2 64 2").assertHas("[Bob] the bucket stays empty")
        assertEquals(Material.BUCKET, bob.inventory.itemInMainHand.type)
    }

    @Test
    fun nochanges() = TestServer().use { s ->
        s.join("Bob")
        s.run("give Bob stone")
        // Both options false would block nothing, so the command is refused.
        s.run("rb nochanges Bob false false").assertHas("[console] [RB] At least one of the options has to be true.")
        s.run("rb nochanges Bob").assertHas("Bob can no longer make block changes")
        // A break is undone for Bob, and the block keeps its type.
        s.run("break Bob 3 63 3").assertHas("[Bob] block 3,63,3 stays GRASS_BLOCK")
        // A place is undone for Bob in the same way.
        s.run("place Bob 3 64 3").assertHas("[Bob] block 3,64,3 stays AIR")
        s.run("rb nochanges Bob").assertHas("Bob is now able to make block changes")
        s.run("break Bob 3 63 3").assertHas("[world] block 3,63,3 grass_block -> air")
        // Off, both breaking and placing work again.
        s.run("place Bob 4 64 4").assertHas("[world] block 4,64,4 air -> stone")
    }

    @Test
    fun noelytra() = TestServer().use { s ->
        val bob = s.join("Bob")
        s.run("glide Bob")
        s.run("rb noelytra Bob").assertHas("Bob can no longer glide with an elytra")
        // Turning it on ends the glide in progress.
        assertFalse(bob.isGliding)
        // Each later attempt is refused, twice in a row.
        repeat(2) { s.run("glide Bob").assertHas("[Bob] cannot glide") }
        s.run("rb noelytra Bob").assertHas("Bob can now glide with an elytra again")
        s.run("glide Bob").assertHas("[Bob] glides")
    }

    @Test
    fun nofirework() = TestServer().use { s ->
        s.join("Bob")
        s.run("give Bob firework_rocket 3")
        s.run("glide Bob")
        s.run("rb nofirework Bob").assertHas("Bob can no longer firework boost")
        // Using a rocket while gliding does nothing, twice in a row.
        repeat(2) { s.run("use Bob").assertHas("[Bob] nothing happens") }
        s.run("rb nofirework Bob").assertHas("Bob can now firework boost again")
        // Off, the rocket pushes Bob 1.5 along z.
        s.run("use Bob").assertHas("[Bob] velocity -0.0, -0.0, 1.5")
    }

    @Test
    fun noheal() = TestServer().use { s ->
        val bob = s.join("Bob")
        bob.health = 15.0
        s.run("rb noheal Bob").assertHas("Bob can no longer regenerate health")
        // No healing happens over 160 ticks, and health stays at 15.
        s.tick(160).assertHasNo("healed")
        assertEquals(15.0, bob.health)
        s.run("rb noheal Bob").assertHas("Bob can now regenerate health again")
        // Off, natural healing gives back 1.0 within 80 ticks.
        s.tick(80).assertHas("[world] Bob healed 1.0 (SATIATED), health 16.0")
    }

    @Test
    fun nopickup() = TestServer().use { s ->
        val bob = s.join("Bob")
        val item = s.server.worlds[0].dropItem(bob.location, ItemStack(Material.STONE))
        s.run("rb nopickup Bob").assertHas("Bob can no longer pick up items")
        s.tick(20)
        // The item at Bob's feet is not picked up over 20 ticks.
        assertTrue(item.isValid)
        s.run("rb nopickup Bob").run {
            assertHas("Bob can now pick up items again")
            // Off, he picks it up within that same command.
            assertHas("[Bob] picked up STONE")
        }
        assertFalse(item.isValid)
    }

    @Test
    fun norespawn() = TestServer().use { s ->
        val bob = s.join("Bob")
        s.run("rb norespawn Bob").assertHas("Bob will now STAY DEAD")
        bob.damage(100.0)
        // Respawning is refused, twice in a row, and Bob stays dead.
        repeat(2) { s.run("respawn Bob").assertHas("[Bob] stays on the death screen") }
        assertTrue(bob.isDead)
        s.run("rb norespawn Bob").assertHas("Bob can now respawn")
        // Off, respawning works.
        s.run("respawn Bob").assertHas("[Bob] respawned at")
    }

    @Test
    fun nototem() = TestServer().use { s ->
        val bob = s.join("Bob")
        s.run("give Bob totem_of_undying")
        s.run("rb nototem Bob").assertHas("Bob's totems are now chinese counterfeits")
        bob.damage(100.0)
        // The totem does not save Bob from lethal damage.
        assertTrue(bob.isDead)
        s.run("respawn Bob")
        s.run("rb nototem Bob").assertHas("Bob's totems will now work as advertised")
        s.run("give Bob totem_of_undying")
        bob.damage(100.0)
        assertFalse(bob.isDead)
        // Off, the totem saves him and is used up, which leaves his main hand empty.
        assertEquals(Material.AIR, bob.inventory.itemInMainHand.type)
    }

    @Test
    fun pincushion() = TestServer().use { s ->
        val alice = s.join("Alice")
        val bob = s.join("Bob")
        val id = bob.entityId
        s.run("rb pincushion Bob both 5").run {
            assertHas("Bob is now full of holes")
            // "both" with 5 sets metadata fields 12 and 13 to 5, and the packet goes to Bob and to
            // Alice.
            assertHas("[Alice] packet EntityMetadata entityId=$id entityMetadata=[12=5, 13=5]")
            assertHas("[Bob] packet EntityMetadata entityId=$id entityMetadata=[12=5, 13=5]")
        }
        // Bob's metadata as the server sends it later shows the fake counts too.
        s.during { PacketEvents.getAPI().playerManager.sendPacket(alice, WrapperPlayServerEntityMetadata(id, listOf())) }.assertHas("[Alice] packet EntityMetadata entityId=$id entityMetadata=[12=5, 13=5]")
        s.run("rb pincushion Bob").run {
            assertHas("Bob has been patched up")
            // Patched up, both fields go back to 0 for the other players.
            assertHas("[Alice] packet EntityMetadata entityId=$id entityMetadata=[12=0, 13=0]")
        }
    }

    @Test
    fun potato() = TestServer().use { s ->
        s.join("Alice")
        val bob = s.join("Bob")
        s.run("give Bob stone 5")
        s.run("rb potato Bob").run {
            assertHas("Bob is now living in a potato battery")
            assertHas("[Alice] packet DestroyEntities entityIds=[${bob.entityId}]")
            // Alice stops seeing Bob, and Bob's own client shows him in spectator mode.
            assertHas("[Bob] packet PlayerInfoUpdate actions=[UPDATE_GAME_MODE] entries=[Bob skin [] SPECTATOR]")
        }
        // Exactly one dropped item exists, the potato, named "Potahtoe".
        val potato = s.server.worlds[0].getEntitiesByClass(Item::class.java).single()
        assertEquals("Potahtoe", potato.customName)
        assertTrue(bob.inventory.isEmpty)
        // Bob's inventory is emptied and flight is allowed while he is the potato.
        assertTrue(bob.allowFlight)
        // The player goes where the potato goes, and the potato where the player is sent.
        potato.teleport(s.at(40.5, 0.5))
        // Within 3 ticks Bob is teleported after the moved potato.
        s.tick(3).assertHas("[Bob] teleported to 40.5, 64.0, 0.5")
        bob.teleport(s.at(-40.5, 0.5))
        // Teleporting Bob moves the potato at once.
        assertEquals(-40.5, potato.location.x)
        s.run("rb potato Bob").run {
            assertHas("Bob is no longer living in a potato battery")
            assertHas("entries=[Bob skin [] SURVIVAL]")
            // Off, the camera is set back to Bob's own entity and Alice sees him again.
            assertHas("[Bob] packet Camera cameraId=${bob.entityId}")
            assertHas("[Alice] sees Bob")
        }
        assertFalse(potato.isValid)
        assertEquals(5, bob.inventory.getItem(0)!!.amount)
        // The potato is removed, the 5 stone are back in slot 0, and flight is taken away.
        assertFalse(bob.allowFlight)
    }

    @Test
    fun pumpkinhead() = TestServer().use { s ->
        val alice = s.join("Alice")
        val bob = s.join("Bob")
        val id = bob.entityId
        s.run("rb pumpkinhead Bob").run {
            assertHas("Bob now has a pumpkin on their head")
            // A carved pumpkin is put in Bob's slot 39 on his client, and shown as his helmet to
            // Alice.
            assertHas("[Bob] packet SetPlayerInventory slot=39 stack=1 carved_pumpkin")
            assertHas("[Alice] packet EntityEquipment entityId=$id equipment=[HELMET 1 carved_pumpkin]")
        }
        // The helmet slot can't be clicked out.
        s.run("click Bob 5").assertHas("[Bob] slot 5 stays empty")
        val helmet = ProtocolItem.builder().type(ItemTypes.getByName("iron_helmet")).build()
        // A later equipment packet from the server with an iron helmet still reaches Alice as the
        // pumpkin.
        s.during { PacketEvents.getAPI().playerManager.sendPacket(alice, WrapperPlayServerEntityEquipment(id, listOf(Equipment(EquipmentSlot.HELMET, helmet)))) }
            .assertHas("[Alice] packet EntityEquipment entityId=$id equipment=[HELMET 1 carved_pumpkin]")
        s.run("rb pumpkinhead Bob").run {
            assertHas("Bob has taken the pumpkin off")
            // Off, Bob's slot and Alice's view are both set to air.
            assertHas("[Bob] packet SetPlayerInventory slot=39 stack=1 air")
            assertHas("[Alice] packet EntityEquipment entityId=$id equipment=[HELMET 1 air]")
        }
    }

    @Test
    fun quake() = TestServer().use { s ->
        s.join("Bob")
        val shaking = s.run("rb quake Bob", 2)
        shaking.assertHas("Bob's field of view is now shaking")
        // Each of the 2 ticks sends an abilities packet whose field of view is 0.0 or of size 0.8
        // to 1.0.
        assertEquals(2, shaking.count { Regex("""\[Bob] packet PlayerAbilities .* fovModifier=(0\.0|-?0\.[89]\d*|-?1\.0)""").matches(it) })
        val stable = s.run("rb quake Bob", 5)
        // The whole output of the off command over 5 ticks is exactly these two lines: the stable
        // field of view of 0.1 is sent once and no shaking follows.
        assertEquals(listOf("[console] [RB] Bob's field of view is now stable",
            "[Bob] packet PlayerAbilities godMode=false flying=false flightAllowed=false creativeMode=false flySpeed=0.05 fovModifier=0.1"), stable)
    }

    @Test
    fun radiation() = TestServer().use { s ->
        val alice = s.join("Alice")
        val bob = s.join("Bob")
        // Alice and the cow both stand a couple of blocks from Bob.
        alice.teleport(s.at(2.5, 2.5))
        val cow = s.server.worlds[0].spawn(s.at(-1.5, 0.5), Cow::class.java)
        val world = bob.world
        // Counts dirt in the 11 by 11 ground square at y 63 around the origin.
        fun dirt() = (-5..5).sumOf { x -> (-5..5).count { z -> world.getBlockAt(x, 63, z).type == Material.DIRT } }
        s.run("rb radiation Bob").assertHas("Bob is now emitting a gajillion sieverts of radiation")
        s.tick(30).run {
            assertHas("[world] Alice hurt")
            assertHas("[world] Cow hurt")
        }
        assertTrue(alice.health < 20 && cow.health < 20)
        // Radiation hurts players and mobs nearby and turns ground to dirt.
        assertTrue(dirt() > 0)
        s.run("rb radiation Bob").assertHas("Bob is no longer immensely radioactive")
        // Off, every dirt block is restored.
        assertEquals(0, dirt())
        // Off, nobody nearby is hurt.
        s.tick(5).assertHasNo("hurt")
    }

    @Test
    fun randompotion() = TestServer().use { s ->
        val alice = s.join("Alice")
        val bob = s.join("Bob")
        s.run("give Bob potion")
        s.run("rb randompotion Bob").assertHas("Bob's potions are now a lottery")
        // Drinking with 0 ticks leaves a glass bottle and exactly one effect.
        s.run("use Bob", 0)
        assertEquals(Material.GLASS_BOTTLE, bob.inventory.itemInMainHand.type)
        val effect = bob.activePotionEffects.single()
        // The random effect is never bad omen, and its amplifier is 0 or 1.
        assertTrue(effect.type != PotionEffectType.BAD_OMEN && effect.amplifier in 0..1)
        // Clears the effect so that the splash check below counts only new effects.
        bob.removePotionEffect(effect.type)
        // A splash potion thrown at the feet gives a random effect too, but only to the target.
        s.run("give Bob splash_potion")
        s.run("hold Bob 1")
        // Looks straight down so the splash potion breaks at Bob's feet.
        s.run("move Bob ~ ~ ~ 0 90")
        s.run("use Bob", 3).assertHas("[world] potion breaks at")
        // The splash gives Bob exactly one effect and gives Alice, standing near, none.
        assertEquals(1, bob.activePotionEffects.size)
        assertTrue(alice.activePotionEffects.isEmpty())
        s.run("rb randompotion Bob").assertHas("Bob's potions do what they say on the bottle again")
        bob.activePotionEffects.forEach { bob.removePotionEffect(it.type) }
        s.run("give Bob potion")
        s.run("use Bob").assertHas("[Bob] drank POTION")
        // Off, this plain potion gives no effect at all.
        assertTrue(bob.activePotionEffects.isEmpty())
    }

    @Test
    fun `a LOGOUT troll ends on quit, a DEATH troll on death`() = TestServer().use { s ->
        s.join("Alice")
        s.join("Bob")
        s.run("rb lost Bob")
        s.run("quit Bob")
        // Quitting ends lost, so no more fake spawn points are sent, and after rejoining the
        // command turns it on again.
        s.tick(3).assertHasNo("SpawnPosition")
        s.join("Bob")
        s.run("rb lost Bob").assertHas("An unknown force is now interfering with Bob's compass")

        // Rejoining gives a new Player object, so it is fetched again.
        val again = s.player("Bob")
        s.run("rb pumpkinhead Bob")
        // Pumpkinhead ends on death, and Alice is told the helmet is air as Bob dies.
        s.during { again.damage(100.0) }.assertHas("[Alice] packet EntityEquipment entityId=${again.entityId} equipment=[HELMET 1 air]")
        s.run("respawn Bob")
        // After respawning, the command turns it on again.
        s.run("rb pumpkinhead Bob").assertHas("Bob now has a pumpkin on their head")
    }

    @Test
    fun `an incompatible troll is removed, and an op is immune`() = TestServer().use { s ->
        s.join("Alice", op = true)
        s.join("Bob")
        s.run("rb leet Bob")
        s.run("rb pirate Bob")
        // Turning pirate on dropped leet, so only pirate rewrites the message.
        s.run("Bob: hello my friend").assertHas("[Bob] <Bob> ahoy me matey")
        s.run("rb leet Bob").assertHas("Bob is now speaking 1337")
        // Turning leet back on drops pirate: hello becomes h3ll0.
        s.run("Bob: hello").assertHas("[Bob] <Bob> h3ll0")
        s.run("rb quake Alice").assertHas("[console] [RB] Alice is immune to quake!")
        // The op is immune, so no abilities packet is sent.
        s.tick(2).assertHasNo("PlayerAbilities")
        // Each name in a comma list is handled on its own: Alice is refused and Bob gets the
        // troll.
        s.run("rb quake Alice,Bob").run {
            assertHas("[console] [RB] Alice is immune to quake!")
            assertHas("[console] [RB] Bob's field of view is now shaking")
        }
    }
}
