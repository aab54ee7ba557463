/*
 * Command parameter that can carry a default value, a range and a step. The default is shown
 * through the argument type's formatter, and parsed values are clamped into the range.
 */
package sn.inpr.ragebaitinator.command.def

import kotlin.ranges.ClosedRange
import kotlin.reflect.KClass

class Param<T : Any>(
    type: KClass<T>,
    purpose: String,
    description: String,
    optional: Boolean = true,
    completions: List<String> = emptyList(),
    strictCompletion: Boolean = false,
    completionAliases: List<String> = emptyList(),
    val default: T?,
    val range: ClosedRange<*>? = null,
    val step: Number? = null
) : Parameter<T>(type, purpose, description, optional, completions, strictCompletion, completionAliases) {

    /**
     * Empty when `default` is null.
     */
    override val defaultText: String get() = default?.let { argumentType.format(it) } ?: ""

    // Clamps the value into the range, if one is set
    @Suppress("UNCHECKED_CAST")
    override fun constrain(value: T): T {
        // For a range of 1..10, a value of 15 returns 10, a value of 0 returns 1, and a value of 7
        // is returned unchanged.
        return when (range) {
            is ClosedRange<*> -> {
                // The casts assume the value is comparable with the range bounds.
                val bounds = range as ClosedRange<Comparable<Any>>
                val comparable = value as Comparable<Any>
                when {
                    comparable < bounds.start -> bounds.start as T
                    comparable > bounds.endInclusive -> bounds.endInclusive as T
                    else -> value
                }
            }
            else -> value
        }
    }
}
