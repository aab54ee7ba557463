/*
 * Helpers that pick a Kind for a command parameter and format numeric bounds.
 */
package sn.inpr.ragebaitinator.gui.impl

import sn.inpr.ragebaitinator.command.def.Parameter
import kotlin.reflect.KClass

internal val numbers: Set<KClass<out Any>> = setOf(
    Int::class,
    Long::class,
    Float::class,
    Double::class,
)

internal fun kindOf(parameter: Parameter<*>): Kind = when {
    parameter.type == Boolean::class -> Kind.BOOLEAN
    parameter.type in numbers -> Kind.NUMBER
    // Boolean and numeric types are tested first. A parameter becomes TEXT only if completion is
    // not strict and it has no fixed values.
    !parameter.strictCompletion && parameter.argumentType.values.isEmpty() -> Kind.TEXT
    else -> Kind.CHOICE
}

/**
 * Example: 5.0 gives "5", 2.5 stays "2.5"; any non-number gives null.
 */
internal fun bound(value: Any?): String? = (value as? Number)?.toString()?.removeSuffix(".0")
