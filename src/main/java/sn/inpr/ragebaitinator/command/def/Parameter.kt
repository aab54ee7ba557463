/*
 * Describes one typed command parameter and turns raw input into its type. parse looks up the
 * ArgumentType registered for type, lets it convert the string using the caller's permissions, and
 * passes any non-null result through constrain, which subclasses may override to adjust the value.
 */
package sn.inpr.ragebaitinator.command.def

import kotlin.reflect.KClass

import org.bukkit.permissions.Permissible

sealed class Parameter<T : Any>(
    val type: KClass<T>,
    val purpose: String,
    val description: String,
    val optional: Boolean,
    val completions: List<String>,
    val strictCompletion: Boolean,
    val completionAliases: List<String>,
) {
    @Suppress("UNCHECKED_CAST")
    val argumentType: ArgumentType<T>
        get() = ArgumentTypes.of(type) as ArgumentType<T>
    
    abstract val defaultText: String
    
    val possibleValues: List<String>
        get() = when {
            // With no explicit completions, the argument type's own values are offered instead.
            completions.isEmpty() -> argumentType.values
            else -> completions
        }
    
    fun parse(input: String, source: Permissible?): T? = argumentType.parse(input, source)?.let { constrain(it) }
    
    protected open fun constrain(value: T): T = value
}
