/*
 * Runtime-retained annotation that a command class carries to describe itself: its name, aliases,
 * category, menu icon, attributes and the names it is incompatible with. The nested `Category`
 * enum pairs each group with a display name, an icon and a blurb. `Category` also resolves
 * localized text from `Main.language`, falling back to those built-in strings when no entry
 * exists. `Attribute` is a plain marker enum that commands list in `attributes`.
 */
package sn.inpr.ragebaitinator.command.def

import kotlin.annotation.AnnotationRetention
import kotlin.annotation.AnnotationTarget
import kotlin.annotation.Retention
import kotlin.annotation.Target

import org.bukkit.Material

import sn.inpr.ragebaitinator.Main

/**
 * Metadata of a command, read from the command class at runtime.
 */
@Retention(AnnotationRetention.RUNTIME)
@Target(AnnotationTarget.CLASS)
annotation class CommandInfo(
    val name: String,
    val description: String = "No description",
    val category: Category = Category.MISC,
    val icon: Material = Material.BOOK,
    val aliases: Array<String> = [],
    val attributes: Array<Attribute> = [],
    val incompatible: Array<String> = [],
) {
    enum class Category(val displayName: String, val icon: Material, val blurb: String) {
        EXPLOSIVES("Explosives", Material.TNT, "Things that go boom."),
        HAZARDS("Mobs & Hazards", Material.ZOMBIE_HEAD, "Mobs, projectiles and other things out to get a player."),
        WORLD("Blocks & World", Material.GRASS_BLOCK, "Changes to the blocks and the world around a player."),
        MOVEMENT("Movement", Material.FEATHER, "Changes to how a player moves, falls and flies."),
        INVENTORY("Inventory & Items", Material.CHEST, "What a player carries, picks up and uses."),
        COMBAT("Combat", Material.IRON_SWORD, "Changes to how a player fights and takes hits."),
        SURVIVAL("Health & Hunger", Material.GOLDEN_APPLE, "Health, hunger, sleep and respawning."),
        CHAT("Chat & Commands", Material.OAK_SIGN, "Changes what a player says, and what happens when they say it."),
        ILLUSIONS("Illusions & Scares", Material.ENDER_EYE, "Things only the player sees, hears or feels."),
        MISC("Miscellaneous", Material.BARREL, "Everything else.");

        /**
         * For example, `HAZARDS` gives the key `hazards`.
         */
        val key get() = name.lowercase()

        /**
         * Looks up `categories.hazards.name` for `HAZARDS`, and uses `"Mobs & Hazards"` when that
         * key is absent.
         */
        val localName get() = Main.language.stringOr("categories.$key.name", displayName)
        val localDescription get() = Main.language.stringOr("categories.$key.description", blurb)
    }

    enum class Attribute {
        LOGOUT, DEATH
    }
}
