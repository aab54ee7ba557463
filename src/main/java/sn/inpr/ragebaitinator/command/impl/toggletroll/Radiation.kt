/*
 * Turns a target player into a source of harm that runs on a repeating task: each run scans a
 * radius-5 sphere around the player, randomly turning grass to dirt and clearing leaves and
 * flowers, and then damages nearby players or animals. Which effects run is decided once in init
 * by storing flags on the target, and the task only reads those flags. Block changes go to
 * Blocks.place under the target's rollback owner, and onRemovePlayer hands that same owner to
 * Blocks.release. The flowers and leaves sets are built once, picking modern or legacy material
 * names by server version.
 */
package sn.inpr.ragebaitinator.command.impl.toggletroll

import com.github.retrooper.packetevents.PacketEvents
import com.github.retrooper.packetevents.manager.server.ServerVersion.V_1_13
import org.bukkit.Material
import org.bukkit.Material.AIR
import org.bukkit.Material.ALLIUM
import org.bukkit.Material.AZURE_BLUET
import org.bukkit.Material.BLUE_ORCHID
import org.bukkit.Material.DANDELION
import org.bukkit.Material.DIRT
import org.bukkit.Material.GLOWSTONE_DUST
import org.bukkit.Material.GRASS_BLOCK
import org.bukkit.Material.LARGE_FERN
import org.bukkit.Material.LILAC
import org.bukkit.Material.ORANGE_TULIP
import org.bukkit.Material.OXEYE_DAISY
import org.bukkit.Material.PEONY
import org.bukkit.Material.PINK_TULIP
import org.bukkit.Material.POPPY
import org.bukkit.Material.RED_TULIP
import org.bukkit.Material.ROSE_BUSH
import org.bukkit.Material.SUNFLOWER
import org.bukkit.Material.TALL_GRASS
import org.bukkit.Material.WHITE_TULIP
import org.bukkit.command.CommandSender
import org.bukkit.entity.Animals
import org.bukkit.entity.LivingEntity
import org.bukkit.entity.Player
import sn.inpr.ragebaitinator.command.def.Args
import sn.inpr.ragebaitinator.command.def.BaseToggleTroll
import sn.inpr.ragebaitinator.command.def.CommandInfo
import sn.inpr.ragebaitinator.command.def.CommandInfo.Attribute
import sn.inpr.ragebaitinator.command.def.CommandInfo.Category
import sn.inpr.ragebaitinator.command.def.Param
import sn.inpr.ragebaitinator.command.def.RemoveReason
import sn.inpr.ragebaitinator.database.Blocks
import sn.inpr.ragebaitinator.type.RbPlayer
import sn.inpr.ragebaitinator.utility.LocationUtil
import sn.inpr.ragebaitinator.utility.MathUtil
import sn.inpr.ragebaitinator.utility.Reflection

@CommandInfo(
  name = "radiation",
  description = "Makes a player radioactive, slowly killing all players, animals, and plants around them.",
  category = Category.HAZARDS,
  icon = GLOWSTONE_DUST,
  attributes = [Attribute.LOGOUT]
)
class Radiation: BaseToggleTroll() {
  /**
   * Read once in init; the "players" flag is added only when this argument is true, and the task
   * checks that flag before damaging any Player.
   */
  private val playersParam = Param(
    Boolean::class, "Players",
    "Whether or not to hurt players.", true,
    emptyList(), false, emptyList(), true
  )

  private val animals = Param(
    Boolean::class, "Animals",
    "Whether or not to hurt animals.", true,
    emptyList(), false, emptyList(), true
  )

  private val plants = Param(
    Boolean::class, "Plants",
    "Whether or not to hurt plants.", true,
    emptyList(), false, emptyList(), true
  )

  /**
   * The command takes a target followed by the three switches in this order.
   */
  override val syntax = withTarget(playersParam, animals, plants)

  override fun init(sender: CommandSender, target: RbPlayer, args: Args): String {
    // Flags are stored before the timer is scheduled, so the very first run already sees the
    // chosen effects.
    if (args[playersParam]) addFlag(target, "players")
    if (args[animals]) addFlag(target, "animals")
    if (args[plants]) addFlag(target, "plants")

    // Scheduled with 0 and 1, so the body repeats at a very short interval while the troll is
    // active; every effect below is rolled again on each run.
    setTaskTimer(target, {
      if (hasFlag(target, "plants")) {
        val loc = target.location.toVector()
        // Rebuilt on every run from the player's current position, so the affected area follows
        // the player as they move.
        val sphere = LocationUtil.sphere(loc, 5.0)
        val changes = mutableListOf<Pair<org.bukkit.block.Block, Material>>()

        for (vec in sphere) {
          // Each position passes with probability 0.0075; a sphere of roughly 520 positions yields
          // about 4 candidate blocks per run.
          if (!MathUtil.randomBool(0.0075)) continue
          val block = target.world.getBlockAt(vec.toLocation(target.world))

          // GRASS is compared by name, so no Material constant with that name has to exist at
          // runtime. From 1.13 on that name is the short grass plant, which is in flowers.
          if (block.type == GRASS_BLOCK || (block.type.name == "GRASS" && block.type !in flowers)) {
            // Grass becomes dirt rather than air, so the ground stays solid while looking
            // scorched.
            changes.add(block to DIRT)
          } else if (block.type in leaves || block.type in flowers) {
            // Anything else, including non-plant blocks, is left untouched.
            changes.add(block to AIR)
          }
        }

        // All changes from one run are handed over in a single call under the target's rollback
        // owner, which is the key onRemovePlayer later releases.
        Blocks.place(rollbackOwner(target), changes)
      }

      // When neither flag is set, the entity scan is skipped entirely.
      if (hasFlag(target, "players") || hasFlag(target, "animals")) {
        for (entity in target.nearbyEntities(5.0)) {
          if (entity !is LivingEntity) continue
          // Rolled separately for each entity on each run.
          val damage = MathUtil.random(1.0, 2.0) // half a heart to a full heart

          // Each kind is gated by its own flag; living entities that are neither Player nor
          // Animals, such as monsters, are never damaged.
          if (entity is Player && hasFlag(target, "players")) {
            entity.damage(damage)
          } else if (entity is Animals && hasFlag(target, "animals")) {
            entity.damage(damage)
          }
        }
      }
    }, 0, 1)

    // The message key "init" is used when available, otherwise the built-in text with its
    // placeholders filled for the target.
    return placeholdersOr(
      "init",
      "%prefix% %c1%%player% %c2%is now emitting a gajillion sieverts of radiation",
      target
    ).toString()
  }

  override fun deinit(sender: CommandSender, target: RbPlayer): String {
    return placeholdersOr(
      "deinit",
      "%prefix% %c1%%player% %c2%is no longer immensely radioactive",
      target
    ).toString()
  }

  override fun onRemovePlayer(player: RbPlayer, reason: RemoveReason) {
    // Uses the same rollback owner as the placing calls, so every block change made for this
    // player is grouped under one key.
    Blocks.release(rollbackOwner(player))
  }

  companion object {
    /**
     * Evaluated when the companion loads. On servers older than 1.13, the legacy names are looked
     * up reflectively, and setOfNotNull drops any name that does not resolve.
     */
    val flowers: Set<Material> = if (PacketEvents.getAPI().serverManager.version
        .isNewerThanOrEquals(V_1_13)
    ) {
      // Matching GRASS through a name filter adds it only on versions that have it; on others the
      // filter is empty, so no missing constant is referenced.
      setOf(
        POPPY, DANDELION, BLUE_ORCHID, ALLIUM, AZURE_BLUET,
        RED_TULIP, ORANGE_TULIP, WHITE_TULIP, PINK_TULIP, OXEYE_DAISY,
        SUNFLOWER, LILAC, ROSE_BUSH, PEONY, TALL_GRASS, LARGE_FERN
      ) + Material.entries.filter { it.name == "GRASS" } // short grass, so named from 1.13 through 1.20.2
    } else {
      // Legacy material names used before 1.13
      setOfNotNull(
        Reflection.getMaterial("RED_ROSE"),
        Reflection.getMaterial("YELLOW_FLOWER"),
        Reflection.getMaterial("DOUBLE_PLANT"),
        Reflection.getMaterial("LONG_GRASS")
      )
    }
    /**
     * Matches every leaves type by name suffix, so new wood types are covered without listing each
     * one.
     */
    val leaves = Material.entries.filter { it.name.endsWith("LEAVES") }
  }
}
