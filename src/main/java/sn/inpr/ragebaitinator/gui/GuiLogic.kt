package sn.inpr.ragebaitinator.gui

import java.math.BigDecimal
import kotlin.reflect.KClass
import sn.inpr.ragebaitinator.command.def.ArgumentType
import sn.inpr.ragebaitinator.command.def.ArgumentTypes

/*
 * The pure half of the GUI. Everything here is a plain function of its inputs, which keeps
 * browsing, search, group toggling, command construction and paging directly unit-testable
 * without a client or a screen.
 */

/** Which rows the current tab shows, name-sorted; search results put the best score first. */
internal fun browse(tab: Tab, rows: List<TrollRow>): List<TrollRow> = when (tab) {
    is Tab.Category -> rows.filter { it.categoryKey == tab.key }.sortedBy { it.name }
    Tab.Active -> rows.filter { it.active }.sortedBy { it.name }
    Tab.All -> rows.sortedBy { it.name }
    is Tab.Search -> rows.mapNotNull { row -> searchScore(tab.query, row)?.let { row to it } }
        // Best match first, then name — readable and deterministic.
        .sortedWith(compareByDescending<Pair<TrollRow, Int>> { it.second }.thenBy { it.first.name })
        .map { it.first }
}

/**
 * The search score of [row] for [query] (case-insensitive), or null = no match. Every query word
 * must hit somewhere; each word adds by where it hits: an exact name scores 10, a name start 6,
 * a name substring 4, the category name 2, the description 1.
 */
internal fun searchScore(query: String, row: TrollRow): Int? {
    // A blank query yields no words, so every row matches with score 0 and search then lists
    // everything by name.
    val words = query.lowercase().split(Regex("\\s+")).filter { it.isNotEmpty() }
    val name = row.name.lowercase()
    var score = 0
    for (w in words) {
        // Only the first matching clause counts, so each word scores once, at its best place.
        score += when {
            name == w -> 10
            name.startsWith(w) -> 6
            name.contains(w) -> 4
            row.categoryName.lowercase().contains(w) -> 2
            row.description.lowercase().contains(w) -> 1
            else -> return null
        }
    }
    return score
}

/**
 * The names a group button acts on: those of [names] not in [enabledOn], or all of [names]
 * when every one of them is already enabled.
 */
internal fun togglePlan(names: List<String>, enabledOn: Set<String>): List<String> {
    // When everything is already on, the button acts on all of them; an empty group gives an empty
    // plan.
    return names.filter { !enabledOn.contains(it) }.ifEmpty { names }
}

/** Builds the chat-bar command: the root, the troll, its targets, then the arguments, space-joined. */
internal fun commandLine(troll: String, targets: String, arguments: List<String> = emptyList()): String {
    // trimEnd drops the trailing space left by empty targets and no arguments: ("x", "") gives
    // "ragebaitinator x".
    return (listOf("ragebaitinator", troll, targets) + arguments).joinToString(" ").trimEnd()
}

/** Slice of a list for a 1-based [page]. A page past the end is empty. */
internal fun <T> pageOf(items: List<T>, page: Int, size: Int): List<T> =
    items.drop((page - 1) * size).take(size)

/**
 * Slots for [count] chips on one row of the 9-wide inventory, centred (in [row]'s coordinate
 * space): shifted so the row is left-padded by half the empty space. 3 chips on row=36 -> `[39,40,41]`.
 */
internal fun centeredSlots(count: Int, row: Int): List<Int> {
    // Integer halving leans even counts left: 2 chips on row 0 give [3,4]; counts above 9 are
    // clamped.
    val n = count.coerceIn(0, 9)
    val start = row + (9 - n) / 2
    return (0 until n).map { start + it }
}

/** Decimal conversion for a boxed number; unsupported number types give zero. */
internal fun Number.toBigDecimal(): BigDecimal = when (this) {
    is Int -> BigDecimal(this)
    is Long -> BigDecimal(this)
    is Double -> BigDecimal(this)
    is Float -> BigDecimal(toDouble())
    else -> BigDecimal.ZERO
}

// Ascending candidate ladders for [stepFor]: whole numbers step in whole amounts; decimals start
// small and go up to real jumps, so a float is steppable too.
private val WHOLE_STEPS = listOf(1.0, 2.0, 5.0, 10.0, 25.0, 50.0, 100.0, 250.0, 500.0, 1000.0, 2500.0, 5000.0, 10000.0)
/**
 * Still ascending, since the whole ladder starts at 1.0, above 0.5; stepFor relies on that order.
 */
private val DECIMAL_STEPS = listOf(0.01, 0.025, 0.05, 0.1, 0.25, 0.5) + WHOLE_STEPS

/** The default per-click granularity for a numeric arg, derived from its range: no range -> 1. */
internal fun stepFor(whole: Boolean, min: Double?, max: Double?): BigDecimal {
    if (min == null || max == null) return BigDecimal.ONE
    // whole: ~50 clicks to cross the range; float: ~20 for a smooth ramp
    val target = (max - min) / (if (whole) 50.0 else 20.0)
    val steps = if (whole) WHOLE_STEPS else DECIMAL_STEPS
    // Largest rung that is <= target, else the smallest, for tiny ranges.
    return BigDecimal.valueOf(steps.lastOrNull { it <= target } ?: steps.first())
}

/**
 * Next raw value after one numeric step click, or `null` when the field is not numeric.
 * [big] scales the normal step by 10. The arithmetic is decimal so boxed numeric arguments
 * cannot drift through float conversion.
 */
@Suppress("UNCHECKED_CAST")
internal fun stepNumber(
    type: KClass<*>,
    current: String,
    direction: Int,
    big: Boolean,
    min: Double? = null,
    max: Double? = null,
    step: Number?,
): String? {
    val whole = type == Int::class || type == Long::class
    if (!whole && type != Float::class && type != Double::class) return null

    // Unparseable text steps from zero.
    val value = current.toBigDecimalOrNull() ?: BigDecimal.ZERO
    val amount = (step?.toBigDecimal() ?: stepFor(whole, min, max)) *
        BigDecimal(direction) * if (big) BigDecimal.TEN else BigDecimal.ONE
    // A null bound leaves that side unclamped; coerceIn throws if min is above max.
    val stepped = (value + amount).coerceIn(min?.let(BigDecimal::valueOf), max?.let(BigDecimal::valueOf))
    val typed: Any = when (type) {
        // A fractional result loses its fraction here.
        Int::class -> stepped.toInt()
        Long::class -> stepped.toLong()
        Float::class -> stepped.toFloat()
        else -> stepped.toDouble()
    }
    return (ArgumentTypes.of(type) as ArgumentType<Any>).format(typed)
}

/** Steps an argument's current text to the next/prev of its allowed values, wrapping. */
internal fun cycle(values: List<String>, current: String, direction: Int): String {
    if (values.isEmpty()) return current
    val i = values.indexOfFirst { it.equals(current, ignoreCase = true) }
    // floorMod wraps backwards from index 0 to the last value; unknown text lands on the first or
    // last value.
    return if (i >= 0) values[Math.floorMod(i + direction, values.size)]
    else if (direction > 0) values.first() else values.last()
}
