/*
 * Fires a chosen projectile type at a target every tick from random points around them while the
 * troll is active. The Ammo enum pairs each projectile class with the message keys and default
 * texts for starting and stopping. init reads the choice, saves it in the "ammo" field and starts
 * the timer; deinit takes that field back out to pick the matching stop message.
 */
package sn.inpr.ragebaitinator.command.impl.toggletroll

import org.bukkit.Material
import org.bukkit.command.CommandSender
import org.bukkit.entity.Arrow
import org.bukkit.entity.Egg
import org.bukkit.entity.Fireball
import org.bukkit.entity.Projectile
import org.bukkit.entity.Snowball

import sn.inpr.ragebaitinator.command.def.Args
import sn.inpr.ragebaitinator.command.def.BaseToggleTroll
import sn.inpr.ragebaitinator.command.def.CommandInfo
import sn.inpr.ragebaitinator.command.def.CommandInfo.Attribute
import sn.inpr.ragebaitinator.command.def.CommandInfo.Category
import sn.inpr.ragebaitinator.command.def.Param
import sn.inpr.ragebaitinator.command.def.Parameter
import sn.inpr.ragebaitinator.type.RbPlayer
import sn.inpr.ragebaitinator.utility.MathUtil

@CommandInfo(
    name = "bomb",
    description = "Fires projectiles from thin air at a player.",
    category = Category.HAZARDS,
    icon = Material.DISPENSER,
    attributes = [Attribute.LOGOUT]
)
class Bomb : BaseToggleTroll() {
    private val projectile: Param<Ammo> = param(
        purpose = "Projectile",
        description = "The projectile to fire",
        default = Ammo.ARROW
    )

    override val syntax: List<Parameter<*>> = withTarget(projectile)

    enum class Ammo(
        val type: Class<out Projectile>,
        val initKey: String,
        val initText: String,
        val deinitKey: String,
        val deinitText: String
    ) {
        // FIREBALL uses the plain "init" and "deinit" keys, which deinit also falls back to when
        // no ammo is stored.
        ARROW(
            Arrow::class.java,
            "initArrow", "%prefix% %c1%%player% %c2%is now a pincushion",
            "deinitArrow", "%prefix% %c1%%player% %c2%is no longer a pincushion"
        ),
        SNOWBALL(
            Snowball::class.java,
            "initSnowball", "%prefix% %c1%%player% %c2%is now in a snow storm",
            "deinitSnowball", "%prefix% %c1%%player% %c2%is no longer in a snow storm"
        ),
        EGG(
            Egg::class.java,
            "initEgg", "%prefix% %c1%%player% %c2%is now HowToBasic",
            "deinitEgg", "%prefix% %c1%%player% %c2%is in fact not HowToBasic"
        ),
        FIREBALL(
            Fireball::class.java,
            "init", "%prefix% %c1%%player% %c2%is now being carpet bombed",
            "deinit", "%prefix% %c1%%player% %c2%is no longer being carpet bombed"
        ),
    }

    override fun init(sender: CommandSender, target: RbPlayer, args: Args): String {
        val ammo = args.get(projectile)
        setField(target, "ammo", ammo)
        // The ammo chosen here is captured by the task, so the stored field only matters for
        // deinit.
        setTaskTimer(target, {
            // Each shot starts 2 blocks above half the target's eye height, horizontally offset by
            // 5 times MathUtil.rcos and rsin of a random yaw, so shots come from varying sides.
            val yaw = MathUtil.random(0.0, 360.0)
            val location = target.location.clone().add(0.0, target.eyeHeight / 2, 0.0)
            val shot = target.world
                .spawn(
                    location.clone().add(MathUtil.rcos(yaw) * 5, 2.0, MathUtil.rsin(yaw) * 5),
                    ammo.type
                )
            // Aims at the mid-body point at a speed of 1.25. Because the spawn point is always 2
            // blocks higher, the difference is never zero and normalize stays finite.
            shot.velocity = location.toVector().subtract(shot.location.toVector()).normalize().multiply(1.25)
        }, 0, 1)
        return placeholdersOr(ammo.initKey, ammo.initText, target).toString()
    }

    override fun deinit(sender: CommandSender, target: RbPlayer): String {
        // takeField also clears the stored ammo. When nothing is stored, FIREBALL's generic
        // keys are used.
        val ammo = takeField<Ammo>(target, "ammo") ?: Ammo.FIREBALL
        return placeholdersOr(ammo.deinitKey, ammo.deinitText, target).toString()
    }
}
