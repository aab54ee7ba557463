/*
 * Maps Kotlin classes to argument types that parse, format and suggest command arguments. A fixed
 * registry holds the simple, target and player-name types, keyed by class. `of` checks that
 * registry first, then the boxed form of the class, and then builds and caches an `EnumType` for
 * enum classes. Any other class is an error. `TargetType` completes only the last entry of a
 * comma-separated list, and `EnumType` matches constant names and aliases without regard to case.
 */
package sn.inpr.ragebaitinator.command.def

import java.util.concurrent.ConcurrentHashMap
import kotlin.reflect.KClass
import org.bukkit.Bukkit
import org.bukkit.permissions.Permissible
import sn.inpr.ragebaitinator.type.rb
import sn.inpr.ragebaitinator.utility.PlayerUtil

/**
 * Keeps an [ArgumentType] for every type usable in a command signature,
 * including the enums it auto-builds on demand.
 */
object ArgumentTypes {

    /**
     * The map is keyed by class, not by key, so the two entries whose key is "player" both stay;
     * if two entries shared a class, associateBy would keep the later one.
     */
    private val registry: Map<KClass<out Any>, ArgumentType<out Any>> = listOf(

        Simple(String::class, "string", String::toString),

        Simple(Boolean::class, "boolean", String::toBooleanStrictOrNull) {
            // toBooleanStrictOrNull accepts only these exact lowercase words, so these are the
            // only useful suggestions.
            listOf("true", "false")
        },

        Simple(Int::class, "integer", String::toIntOrNull),

        Simple(Long::class, "long", String::toLongOrNull),

        Simple(Float::class, "float", String::toFloatOrNull, ::number),

        Simple(Double::class, "double", String::toDoubleOrNull, ::number),

        TargetType(),

        Simple(PlayerName::class, "player", ::PlayerName, PlayerName::value, ::onlinePlayers)

    ).associateBy { it.type }

    /**
     * Concurrent so lookups from several threads can share it; a collision-checking EnumType that
     * throws is never stored.
     */
    private val enumTypes = ConcurrentHashMap<KClass<out Any>, ArgumentType<out Any>>()

    private fun onlinePlayers() = Bukkit.getOnlinePlayers().map { it.name }

    /**
     * For example, 3.0 becomes "3" while 2.5 stays "2.5".
     */
    private fun number(value: Any) = value.toString().removeSuffix(".0")

    fun of(type: KClass<out Any>): ArgumentType<out Any> {

        registry[type]?.let { return it }

        // fall back to the boxed form of the class
        registry[type.javaObjectType.kotlin]?.let { return it }

        // The EnumType constructor throws when names collide, so that error passes out of this
        // call.
        if (type.java.isEnum) @Suppress("UNCHECKED_CAST") return enumTypes.getOrPut(type) {
            EnumType(type as KClass<out Enum<*>>)
        }

        error("There is no type of argument for ${type.simpleName}")
    }

    /** An argument type backed by plain parse / format / completion functions. */
    private class Simple<T : Any>(

        override val type: KClass<T>,
        override val key: String,
        private val parser: (String) -> T?,
        private val formatter: (T) -> String = Any::toString,
        private val completer: () -> List<String> = { emptyList() }

    ) : ArgumentType<T> {

        override fun parse(input: String, source: Permissible?) = parser(input)

        override fun format(value: T) = formatter(value)

        override fun completions() = completer()
    }

    /**
     * A comma-separated list of players.
     */
    private class TargetType : ArgumentType<Targets> {

        override val type = Targets::class
        override val key = "player"

        /**
         * An input that selects no players yields null, which counts as a failed parse.
         */
        override fun parse(input: String, source: Permissible?) = PlayerUtil
            .targetPlayers(input, source)
            .map { it.rb }
            .takeIf { it.isNotEmpty() }
            ?.let(::Targets)

        override fun completions() = onlinePlayers()

        override fun complete(partial: String): List<String> {

            // For "alice,-bo", head is "alice,", tail is "-bo", prefix is "-" and typed is "bo",
            // giving suggestions like "alice,-bob"; with no comma, lastIndexOf gives -1, so head
            // is empty.
            val head = partial.substring(0, partial.lastIndexOf(',') + 1)
            val tail = partial.substring(head.length)
            val prefix = if (tail.startsWith("-")) "-" else ""
            val typed = tail.removePrefix("-")

            return PlayerUtil.targetSuggestions(typed)
                .filter { it.startsWith(typed, ignoreCase = true) }
                .map { "$head$prefix$it" }
        }
    }

    /**
     * Created on demand for enum classes and cached in [enumTypes].
     */
    internal class EnumType<E : Enum<*>>(override val type: KClass<E>) : ArgumentType<E> {

        /**
         * Declaration order, which is the order parse scans in.
         */
        private val constants: List<E> = type.java.enumConstants.toList()

        // aliases of each constant, empty when the constant isn't Aliased
        private val aliasesOf: Map<E, List<String>> = constants.associateWith {
            (it as? Aliased)?.aliases.orEmpty()
        }

        override val key = "enum"

        override val values = constants.map { it.name.lowercase() }

        override val aliases = aliasesOf.values.flatten()

        init {

            // names and aliases that collide case-insensitively would leave parsing ambiguous
            val conflicts = (values + aliases)
                .groupingBy(String::lowercase)
                .eachCount()
                .filterValues { it > 1 }
                .keys

            if (conflicts.isNotEmpty()) {
                error("${type.simpleName} has constants that can be typed the same way: $conflicts")
            }
        }

        /**
         * Because init rules out collisions, at most one constant can match, so firstOrNull never
         * has to choose between candidates.
         */
        override fun parse(input: String, source: Permissible?) = constants.firstOrNull { constant ->
            constant.name.equals(input, ignoreCase = true)
                || aliasesOf.getValue(constant).any { it.equals(input, ignoreCase = true) }
        }

        /**
         * The lowercase name is what parse accepts back, so formatting and parsing round-trip.
         */
        override fun format(value: E) = value.name.lowercase()

        override fun completions() = values
    }
}
