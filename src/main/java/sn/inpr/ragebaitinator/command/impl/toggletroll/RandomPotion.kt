/*
 * Gives players who are under the troll a random effect in place of a potion's own effect, for
 * drinking, splash hits and lingering clouds alike. Each subscriber method first checks hasPlayer,
 * then suppresses the original effect in the way that event allows and applies randomEffect. A
 * drink is cancelled and replaced by an empty bottle, a splash gets zero intensity for that
 * player, and a cloud drops the player from its affected list. init and deinit only return
 * messages.
 */
package sn.inpr.ragebaitinator.command.impl.toggletroll

import org.bukkit.Material.GLASS_BOTTLE
import org.bukkit.Material.POTION
import org.bukkit.Registry
import org.bukkit.command.CommandSender
import org.bukkit.entity.Player
import org.bukkit.event.entity.AreaEffectCloudApplyEvent
import org.bukkit.event.entity.PotionSplashEvent
import org.bukkit.event.player.PlayerItemConsumeEvent
import org.bukkit.inventory.ItemStack
import org.bukkit.potion.PotionEffect
import org.bukkit.potion.PotionEffectType.BAD_OMEN
import org.bukkit.potion.PotionEffectType.RAID_OMEN
import org.bukkit.potion.PotionEffectType.TRIAL_OMEN
import sn.inpr.ragebaitinator.command.def.Args
import sn.inpr.ragebaitinator.command.def.BaseToggleTroll
import sn.inpr.ragebaitinator.command.def.CommandInfo
import sn.inpr.ragebaitinator.command.def.CommandInfo.Attribute
import sn.inpr.ragebaitinator.command.def.CommandInfo.Category
import sn.inpr.ragebaitinator.listeners.AreaEffectCloudApplySubscriber
import sn.inpr.ragebaitinator.listeners.PlayerItemConsumeSubscriber
import sn.inpr.ragebaitinator.listeners.PotionSplashSubscriber
import sn.inpr.ragebaitinator.type.RbPlayer
import sn.inpr.ragebaitinator.utility.MathUtil

@CommandInfo(
  name = "randompotion",
  description = "Mystery flavor. Potions a player drinks or is hit with give them a random effect instead.",
  category = Category.INVENTORY,
  icon = POTION,
  attributes = [Attribute.LOGOUT]
)
class RandomPotion : BaseToggleTroll(),
  PlayerItemConsumeSubscriber,
  PotionSplashSubscriber,
  AreaEffectCloudApplySubscriber
{
  // Built on first use from every registered effect except the omen types, and reused after that.
  private val pool by lazy {
    Registry.EFFECT.filterNot { it in excluded }
  }

  override fun init(sender: CommandSender, target: RbPlayer, args: Args): String =
    placeholdersOr(
      "init",
      "%prefix% %c1%%player%%c2%'s potions are now a lottery",
      target
    ).toString()

  override fun deinit(sender: CommandSender, target: RbPlayer): String =
    placeholdersOr(
      "deinit",
      "%prefix% %c1%%player%%c2%'s potions do what they say on the bottle again",
      target
    ).toString()

  private fun randomEffect(): PotionEffect {
    val type = pool.random()

    // Instant effects such as healing act once, so they get the minimal duration of 1 and
    // amplifier 0.
    return if (type.isInstant) {
      PotionEffect(type, 1, 0)
    } else {
      // Timed effects last 200 to 601 ticks, about 10 to 30 seconds at 20 ticks per second, with a
      // random amplifier.
      PotionEffect(type, MathUtil.random(200, 601), MathUtil.random(0, 2))
    }
  }

  override fun onPlayerItemConsume(event: PlayerItemConsumeEvent) {
    val player = event.player

    // An event that is already cancelled is left alone, so no random effect is given for a drink
    // that was blocked elsewhere.
    if (!event.isCancelled && hasPlayer(player) && event.item.type == POTION) {
      event.isCancelled = true
      // Cancelling stops the potion from being used up, so the used hand is set to a glass bottle
      // by hand to mimic normal drinking.
      player.inventory.setItem(event.hand, ItemStack(GLASS_BOTTLE))

      player.addPotionEffect(randomEffect())
    }
  }

  override fun onPotionSplash(event: PotionSplashEvent) {
    // The nullable filter keeps null entries, which the next check skips.
    for (player in event.affectedEntities.filterIsInstance<Player?>()) {
      if (player == null || !hasPlayer(player)) continue

      // Suppress the potion's own effect and apply a random one instead
      event.setIntensity(player, 0.0)
      player.addPotionEffect(randomEffect())
    }
  }

  override fun onAreaEffectCloudApply(event: AreaEffectCloudApplyEvent) {
    val hit = event.affectedEntities
      .filterIsInstance<Player>()
      .filter { hasPlayer(it) }

    // Removing these players stops the cloud from applying its own effect to them, while other
    // entities still receive it.
    event.affectedEntities.removeAll(hit.toSet())

    for (player in hit) {
      player.addPotionEffect(randomEffect())
    }
  }

  private companion object {
    val excluded = setOf(
      BAD_OMEN, RAID_OMEN, TRIAL_OMEN
    )
  }
}
