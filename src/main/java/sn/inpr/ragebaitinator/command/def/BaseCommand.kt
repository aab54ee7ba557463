/*
 * Serves as the base for /rb subcommands. A subclass declares its parameters in syntax, using the
 * param, optional and required helpers, and implements process. The base reads the @CommandInfo
 * annotation and derives the permission node, usage line, rollback owner key and language lookups
 * from its name. Language text is looked up under commands.<name>.<key> and falls back to the
 * default given in code. The three lifecycle hooks do nothing unless overridden.
 */
package sn.inpr.ragebaitinator.command.def

import kotlin.ranges.ClosedRange

import org.bukkit.command.Command
import org.bukkit.command.CommandSender
import org.bukkit.entity.Player
import org.bukkit.event.Cancellable
import org.bukkit.event.Event

import sn.inpr.ragebaitinator.Main
import sn.inpr.ragebaitinator.type.Placeholders
import sn.inpr.ragebaitinator.type.RbPlayer
import sn.inpr.ragebaitinator.type.rb
import sn.inpr.ragebaitinator.utility.ChatUtil
import sn.inpr.ragebaitinator.utility.PlayerUtil

abstract class BaseCommand {
    /**
     * Defaults to no parameters, so stringifySyntax then yields an empty string.
     */
    open val syntax: List<Parameter<*>> = listOf()

    open fun onInstantiate() {}
    open fun onReload() {}
    open fun onDisable() {}

    abstract fun process(sender: CommandSender, command: Command, label: String, args: Args)

    val info: CommandInfo
        get() = javaClass.getAnnotation(CommandInfo::class.java) ?: error("${this::class.simpleName} is missing @CommandInfo")

    /**
     * The node uses the lowercased name, so a command named "Give" checks
     * ragebaitinator.commands.give.
     */
    fun hasPermission(sender: CommandSender) = sender.hasPermission("ragebaitinator.commands.${info.name.lowercase()}")

    /**
     * A commands.<name>.usage language entry replaces the built-in template, and %command% and
     * %syntax% are filled in either way.
     */
    fun sendUsage(sender: CommandSender) = ChatUtil.send(sender,
        placeholdersOr("usage", "%prefix% %c2%Usage: %c3%/rb %command% %syntax%")
        .put("command", info.name)
        .put("syntax", stringifySyntax())
    )
    // Renders each parameter as <name=default> or [name=default]; unnamed target parameters become <player>/[player]
    fun stringifySyntax() = syntax.mapNotNull {
        if (it.purpose.isNotEmpty()) {
            // Words made only of digits, and empty words from double spaces, are dropped before
            // camel-casing, so "max 2 distance" with default text "5" on an optional parameter
            // gives "[maxDistance=5]".
            it.purpose.split(" ").filter { it.any { !it.isDigit() } }
                .mapIndexed { index, word ->
                    if (index == 0) word.lowercase()
                    else word.replaceFirstChar { it.titlecase() }
                }.joinToString("")
                .let { parameter ->
                    val defaultText = it.defaultText.takeIf { it.isNotEmpty() }?.let { "=$it" } ?: ""
                    "$parameter$defaultText"
                }.let { inner -> if (it.optional) "[$inner]" else "<$inner>" }
        } else when (it.type) {
            // Only an unnamed Targets parameter gets a placeholder, and any other unnamed
            // parameter is left out by mapNotNull.
            Targets::class -> if (it.optional) "[player]" else "<player>"
            else -> null
        }
    }.joinToString(" ")

    /**
     * Scopes rollback entries per command and player, for example "Freeze:<uuid>".
     */
    fun rollbackOwner(player: RbPlayer) = "${info.name}:${player.uuid}"
    fun rollbackOwner(player: Player) = rollbackOwner(player.rb)

    /**
     * The default is used when the language file has no string at that path.
     */
    fun languageOr(key: String, default: String) = Main.language.getString("commands.${info.name}.$key") ?: default
    fun placeholdersOr(key: String, default: String) = Placeholders(languageOr(key, default))
    fun placeholdersOr(key: String, default: String, player: RbPlayer) = placeholdersOr(key, default).put("player", player.name)
    /**
     * The lines are joined with newlines into one template before the player name is set.
     */
    fun placeholdersOr(key: String, default: List<String>, player: RbPlayer) = placeholdersOr(key, default.joinToString("\n"), player)

    val description: String get() = languageOr("description", info.description)

    /**
     * Passes true where required passes false, and stores the given default.
     */
    protected inline fun <reified T : Any> param(
        purpose: String,
        description: String = "",
        default: T,
        completions: List<String> = emptyList(),
        strictCompletion: Boolean = false,
        completionAliases: List<String> = emptyList(),
    ) = Param(
        T::class,
        purpose,
        description,
        true,
        completions,
        strictCompletion,
        completionAliases,
        default
    )
    /**
     * Used for comparable values with a range and optional step, and never offers completions.
     */
    protected inline fun <reified T : Comparable<T>> param(
        purpose: String,
        description: String = "",
        default: T,
        range: ClosedRange<T>,
        step: Number? = null
    ) = Param(
        T::class,
        purpose,
        description,
        true,
        emptyList(),
        false,
        emptyList(),
        default,
        range,
        step
    )
    /**
     * Builds an OptionalParam, which takes no default value.
     */
    protected inline fun <reified T : Any> optional(
        purpose: String = "",
        description: String = "",
        completions: List<String> = emptyList(),
        strictCompletion: Boolean = false,
        completionAliases: List<String> = emptyList(),
    ) = OptionalParam(
        T::class,
        purpose,
        description,
        completions,
        strictCompletion,
        completionAliases,
    )
    /**
     * Passes false and a null default.
     */
    protected inline fun <reified T : Any> required(
        purpose: String = "",
        description: String = "",
        completions: List<String> = emptyList(),
        strictCompletion: Boolean = false,
        completionAliases: List<String> = emptyList(),
    ) = Param<T>(
        T::class,
        purpose,
        description,
        false,
        completions,
        strictCompletion,
        completionAliases,
        null
    )

    /**
     * Uses the raw purpose as the key, so the fallback name is the purpose text itself.
     */
    fun parameterName(syntax: Parameter<*>) = languageOr("parameters.${syntax.purpose}.name", syntax.purpose)
    fun parameterDescription(syntax: Parameter<*>) = languageOr("parameters.${syntax.purpose}.description", syntax.description)

    fun targetPlayers(sender: CommandSender, input: String) = PlayerUtil.targetPlayers(input, sender)

    fun String.placeholders() = Placeholders(this)

    /**
     * Events that are not Cancellable are left untouched even when the predicate holds.
     */
    fun Event.cancelIf(predicate: Boolean) {
        if (this is Cancellable && predicate) {
            isCancelled = true
        }
    }
    fun Event.cancelIfAndThen(predicate: Boolean, runnable: Runnable) {
        // The runnable runs only after the event is marked cancelled here, and never for events
        // that are not Cancellable.
        if (this is Cancellable && predicate) {
            isCancelled = true
            runnable.run()
        }
    }
}
