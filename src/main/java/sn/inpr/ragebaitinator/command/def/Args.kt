/*
 * Maps a command's raw argument strings onto its declared syntax by position. input finds a
 * parameter's string, getOrNull parses it with the sender, and the get operators either apply a
 * default and demand a value, or return null when it is missing.
 */
package sn.inpr.ragebaitinator.command.def

import org.bukkit.command.CommandSender

class Args(val raw: Array<out String>, private val command: BaseCommand, private val sender: CommandSender) {

    val size: Int
        get() = raw.size

    fun input(parameter: Parameter<*>): String? {
        val index = this.command.syntax.indexOf(parameter)
        if (index < 0) {
            throw IllegalStateException("'${parameter.purpose}' is not part of the syntax of ${command.info.name}")
        }
        // raw is shifted by one against the syntax: raw[0] comes before the first parameter
        val input = this.raw.getOrNull(index + 1)
        // An empty string counts as absent. For example, with syntax [a, b] and raw ["x", "1",
        // ""], b resolves to null.
        return if (input?.isNotEmpty() == true) input else null
    }

    fun <T : Any> getOrNull(parameter: Parameter<T>): T? {
        val input = input(parameter)
        return if (input != null) parameter.parse(input, sender) else null
    }

    /**
     * Falls back to the default when the input is missing or parse returns null, and throws only
     * if there is no default.
     */
    operator fun <T : Any> get(parameter: Param<T>): T {
        return getOrNull(parameter)
            ?: parameter.default
            ?: throw IllegalStateException("'${parameter.purpose}' of ${command.info.name} has to be given")
    }

    operator fun <T : Any> get(parameter: OptionalParam<T>): T? = getOrNull(parameter)
}
