/*
 * Parameter that is always optional and has no default value, unlike `Param`.
 */
package sn.inpr.ragebaitinator.command.def

import kotlin.reflect.KClass

class OptionalParam<T : Any>(
    type: KClass<T>,
    purpose: String,
    description: String,
    completions: List<String> = emptyList(),
    strictCompletion: Boolean = false,
    completionAliases: List<String> = emptyList(),
) : Parameter<T>(type, purpose, description, true, completions, strictCompletion, completionAliases) {
    /**
     * Always blank, because there is no default to show.
     */
    override val defaultText: String get() = ""
}
