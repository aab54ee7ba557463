/*
 * Turns a toggled player's chat into in-game consequences. The chat handler lowercases and strips
 * colour from the message, then passes the world changes to Main.runTask. Those changes run in
 * order: spawn mobs named in the message, apply named potion effects to the player and those mobs,
 * then at most one direct effect on the player. Each check uses the companion's word-bounded regex
 * match. genieMobs is built from hand-written entries, and the companion init block then adds
 * entries for other Monster entity types.
 */
package sn.inpr.ragebaitinator.command.impl.toggletroll

import net.md_5.bungee.api.ChatColor

import org.bukkit.Material
import org.bukkit.command.CommandSender
import org.bukkit.entity.Creature
import org.bukkit.entity.EntityType
import org.bukkit.entity.LivingEntity
import org.bukkit.entity.Monster
import org.bukkit.entity.Rabbit
import org.bukkit.event.player.AsyncPlayerChatEvent
import org.bukkit.potion.PotionEffect
import org.bukkit.potion.PotionEffectType
import org.bukkit.util.Vector

import sn.inpr.ragebaitinator.Main
import sn.inpr.ragebaitinator.command.def.Args
import sn.inpr.ragebaitinator.command.def.BaseToggleTroll
import sn.inpr.ragebaitinator.command.def.CommandInfo
import sn.inpr.ragebaitinator.listeners.AsyncPlayerChatSubscriber
import sn.inpr.ragebaitinator.type.RbPlayer
import sn.inpr.ragebaitinator.utility.LocationUtil

@CommandInfo(
    name = "genie",
    description = "Be careful what you wish for :)",
    category = CommandInfo.Category.CHAT,
    icon = Material.LANTERN,
    attributes = [CommandInfo.Attribute.LOGOUT]
)
/**
 * Chat-triggered troll; init and deinit only build the toggle messages through placeholdersOr,
 * with a config key and fallback text holding %player% and colour placeholders.
 */
class Genie : BaseToggleTroll(), AsyncPlayerChatSubscriber {
    override fun init(sender: CommandSender, target: RbPlayer, args: Args): String {
        return placeholdersOr(
            "init",
            "%prefix% %c2%Anything %c1%%player% %c2%says shall now come to fruition",
            target
        ).toString()
    }

    override fun deinit(sender: CommandSender, target: RbPlayer): String {
        return placeholdersOr(
            "deinit",
            "%prefix% %c1%%player% %c2%can no longer manifest words into reality",
            target
        ).toString()
    }

    override fun onAsyncPlayerChat(event: AsyncPlayerChatEvent) {
        // Only asynchronous chat events from players accepted by hasPlayer go on; synchronous chat
        // events are ignored here.
        if (!event.isAsynchronous || !this.hasPlayer(event.player)) return

        // The message is captured before the deferred task so the lambda works on a fixed,
        // colour-free copy.
        val message = ChatColor.stripColor(event.message).lowercase()
        Main.runTask {
            val mobs = mutableListOf<LivingEntity>()
            // A mob entry fires if either form matches. Five spawn when the plural matches and one
            // otherwise: "two creepers" matches "creep(er|ah)e?s" and gives 5, while "a creeper"
            // fails the plural because \b needs a boundary after "s" and gives 1.
            genieMobs.filter { matches(message, it.plural) || matches(message, it.singular) }.forEach { (_, plural, type) ->
                val amount = if (matches(message, plural)) 5 else 1
                repeat(amount) {
                    val entity = event.player.world.spawnEntity(LocationUtil.locationRelativeYaw(event.player, 180, 6.0), type)
                    if (entity is Rabbit) {
                        entity.rabbitType = Rabbit.Type.THE_KILLER_BUNNY
                    }
                    if (entity is Creature) {
                        entity.target = event.player
                    }
                    (entity as? LivingEntity)?.let { livingEntity -> mobs.add(livingEntity) }
                }
            }

            // Potions match only the singular pattern. A duration of 20 * 30 ticks is 30 seconds
            // at 20 ticks per second, and amplifier 2 is level III.
            geniePotions.filter { matches(message, it.singular) }.forEach {
                it.effect.let { effect ->
                    if (mobs.isNotEmpty()) {
                        mobs.forEach { mob ->
                            mob.addPotionEffect(effect)
                        }
                    }
                    event.player.addPotionEffect(effect)
                }
            }

            // This is an else-if chain, so a message naming several of these effects triggers only
            // the first match, in this order.
            if (matches(message, "death|die|kill|dying|decease")) {
                event.player.health = 0.0
            } else if (matches(message, "hal(f|ve)")) {
                // Halving is skipped at zero health; otherwise 20.0 becomes 10.0.
                if (event.player.health > 0) event.player.health /= 2
            } else if (matches(message, "hurt|pain|owie|heal")) {
                event.player.damage(4.0)
            } else if (matches(message, "explo(de|sion)|boom")) {
                event.player.world.createExplosion(event.player.location, 4f)
            } else if (matches(message, "fire|burn|flame")) {
                // 100 fire ticks is five seconds of burning.
                event.player.fireTicks = 100
            } else if (matches(message, "lightning|thunder")) {
                event.player.world.strikeLightning(event.player.location)
            } else if (matches(message, "starv(e|ing)")) {
                event.player.foodLevel = 0
            } else if (matches(message, "launch|fly|yeet|space")) {
                // Adds 10 to the current vertical velocity and keeps the horizontal motion.
                event.player.velocity = event.player.velocity.add(Vector(0.0, 10.0, 0.0))
            } else if (matches(message, "kick|log ?out|quit|le(ave|ft)|disconnect|bya|cya|gtg")) {
                event.player.kickPlayer(listOf("Cya!", "Goodbye!", "Bye!", "See ya!", "Later!").random())
            } else if (matches(message, "f[ae]ll|skydiv(e|ing)")) {
                event.player.teleport(event.player.location.add(0.0, 400.0, 0.0))
            } else if (matches(message, "void|abyss")) {
                // The location is cloned so the player's own location object is not changed. The
                // target y is four below LocationUtil.downHeightLimit.
                event.player.teleport(event.player.location.clone().apply { y = (LocationUtil.downHeightLimit - 4).toDouble() })
            }
        }
    }

    data class GenieMobEntry(val singular: String, val plural: String, val type: EntityType)

    data class GeniePotionEntry(val singular: String, val effect: PotionEffect)

    companion object {
        /**
         * Works on the regex text of a singular. For example, "enderman" becomes "endermen",
         * "witch" becomes "witches", and "cave ?spider" becomes "cave ?spiders". A final "y" after
         * a consonant becomes "ies".
         */
        private fun pluralize(name: String): String {
            return when {
                name.endsWith("man") -> name.dropLast(3) + "men"
                name.endsWith("y") && name.length > 1 && !"aeiou".contains(name[name.lastIndex - 1]) -> name.dropLast(1) + "ies"
                !name.endsWith("s") && !name.endsWith("x") && !name.endsWith("z") && !name.endsWith("ch") && !name.endsWith("sh") -> "${name}s"
                else -> "${name}es"
            }
        }

        private fun matches(message: String, match: String): Boolean {
            // The non-capturing group makes \b bind around the whole alternation, so "bat" does
            // not match "battle" and "hal(f|ve)" needs a whole word. The regex is compiled on
            // every call.
            return message.contains(("\\b(?:" + match + ")\\b").toRegex(RegexOption.IGNORE_CASE))
        }

        val genieMobs = mutableSetOf<GenieMobEntry>(
            GenieMobEntry("skel(e|ling)ton", "skel(e|ling)tons", EntityType.SKELETON),
            GenieMobEntry("creep(er|ah)", "creep(er|ah)e?s", EntityType.CREEPER),
            GenieMobEntry("slime|booger", "(slime|booger)s", EntityType.SLIME),
            GenieMobEntry("wolf|dog(gy)?", "(wol(f|ve)s)|(dog(gie|gy)?s)", EntityType.WOLF),
            GenieMobEntry("bunny|(r|w)abbit", "(bunn(y|ies))|((r|w)abbits?)", EntityType.RABBIT),
            GenieMobEntry("bat", "bats", EntityType.BAT),
            GenieMobEntry("magma ?cube", "magma ?cubes", EntityType.MAGMA_CUBE),
            GenieMobEntry("silverfish(ie)?", "silverfish(ie)?s", EntityType.SILVERFISH),
        )

        /**
         * This must stay after the genieMobs initializer, because companion initializers run in
         * declaration order and this block reads and adds to that set.
         */
        init {
            // Every other monster type can be wished for by its own name
            EntityType.values().forEach {
                // entityClass can be null for some types, and those types are skipped.
                it.entityClass?.let { clazz ->
                    if (Monster::class.java.isAssignableFrom(clazz)) {
                        // Types that already have a hand-written entry keep it, so SKELETON,
                        // CREEPER, SLIME, MAGMA_CUBE and SILVERFISH, if they are Monster types,
                        // are not added twice.
                        if (genieMobs.none { entry -> entry.type == it }) {
                            // Underscores become " ?" so the pattern matches the name with or
                            // without a space, for example "wither ?skeleton".
                            val singular = it.name.lowercase().replace("_", " ?")
                            genieMobs.add(GenieMobEntry(singular, pluralize(singular), it))
                        }
                    }
                }
            }
        }

        val geniePotions = mutableSetOf<GeniePotionEntry>(
            GeniePotionEntry("levitat(e|ion)", PotionEffect(PotionEffectType.LEVITATION, 20 * 30, 2)),
            GeniePotionEntry("confus(e|ion)|nause(ous|a(t(ed|ing))?)|d(runk|izz(y|iness))", PotionEffect(PotionEffectType.NAUSEA, 20 * 30, 2)),
            GeniePotionEntry("hung(er|ry)", PotionEffect(PotionEffectType.HUNGER, 20 * 30, 2)),
            GeniePotionEntry("dig|min(e|ing)", PotionEffect(PotionEffectType.MINING_FATIGUE, 20 * 30, 2)),
            GeniePotionEntry("slow", PotionEffect(PotionEffectType.SLOWNESS, 20 * 30, 2)),
            GeniePotionEntry("sloth", PotionEffect(PotionEffectType.SLOWNESS, 20 * 30, 100)),
            GeniePotionEntry("blind|unsee", PotionEffect(PotionEffectType.BLINDNESS, 20 * 30, 2)),
            GeniePotionEntry("poison", PotionEffect(PotionEffectType.POISON, 20 * 30, 2)),
            GeniePotionEntry("weak", PotionEffect(PotionEffectType.WEAKNESS, 20 * 60, 2)),
            GeniePotionEntry("wither", PotionEffect(PotionEffectType.WITHER, 20 * 30, 2)),
            GeniePotionEntry("glow|bright|radian(t|ce)|gleam", PotionEffect(PotionEffectType.GLOWING, 20 * 30, 2)),
            GeniePotionEntry("luck", PotionEffect(PotionEffectType.UNLUCK, 20 * 120, 2)),
        )
    }
}
