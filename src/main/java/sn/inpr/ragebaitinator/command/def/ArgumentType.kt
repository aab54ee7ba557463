package sn.inpr.ragebaitinator.command.def

import kotlin.reflect.KClass
import org.bukkit.permissions.Permissible

/**
 * How arguments of one type are read from text, shown, and completed.
 */
interface ArgumentType<T : Any> {
    val type: KClass<T>

    /**
     * Names the type, e.g. in the menus' "gui.types.<key>".
     */
    val key: String

    /**
     * The fixed choices, such as an enum's constants; empty for free input.
     */
    val values: List<String> get() = emptyList()

    /**
     * Other names the choices can be typed as.
     */
    val aliases: List<String> get() = emptyList()

    /**
     * Null when the input can't be read as this type.
     */
    fun parse(input: String, source: Permissible?): T?

    fun format(value: T): String = value.toString()

    fun completions(): List<String>

    fun complete(partial: String): List<String> = completions().filter { it.startsWith(partial, ignoreCase = true) }
}
