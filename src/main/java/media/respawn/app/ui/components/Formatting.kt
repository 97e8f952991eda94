package media.respawn.app.ui.components

import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import media.respawn.app.R
import kotlin.math.abs

/** A numeric badge above this count collapses to "99+". */
private const val BADGE_MAX = 99

/** Counter thresholds for [formatCompactCount]. */
private const val THOUSAND = 1_000L
private const val MILLION = 1_000_000L
private const val BILLION = 1_000_000_000L

/**
 * Display-ready translations of the three scale units, resolved in the composition.
 */
@Composable
fun compactCountUnits(): CompactCountUnits = CompactCountUnits(
    thousand = stringResource(R.string.count_unit_thousand),
    million = stringResource(R.string.count_unit_million),
    billion = stringResource(R.string.count_unit_billion),
)

/** Scaled counts read one decimal place below this; above it the integer is exact enough. */
private const val FRACTION_LIMIT = 100L

/**
 * A non-breaking space glues the decimal to its unit.
 */
private const val NBSP = '\u00A0'

/** Typographic minus sign for negative counts. */
private const val MINUS = '\u2212'

/**
 * Counts under 1000 stay exact; larger ones scale to thousands, millions or billions,
 * with one decimal place (comma-separated) below [FRACTION_LIMIT] scaled units.
 */
fun formatCompactCount(value: Int, units: CompactCountUnits): String {
    val sign = if (value < 0) MINUS.toString() else ""
    // Widening to Long before abs keeps Int.MIN_VALUE from overflowing back to a negative
    // magnitude.
    val magnitude = abs(value.toLong())
    if (magnitude < THOUSAND) return sign + magnitude
    val (divisor, unit) = when {
        magnitude < MILLION -> THOUSAND to units.thousand
        magnitude < BILLION -> MILLION to units.million
        else -> BILLION to units.billion
    }
    // Integer math in tenths: the value is truncated, not rounded.
    val tenths = magnitude * 10 / divisor
    val whole = tenths / 10
    // A zero decimal is dropped, so 2_000 reads "2". From 100 scaled units up, only the whole part
    // shows: 123_456 reads "123".
    val body = if (whole < FRACTION_LIMIT && tenths % 10 != 0L) {
        "$whole,${tenths % 10}"
    } else {
        whole.toString()
    }
    return sign + body + NBSP + unit
}

/**
 * A badge carries a positive count; anything else is a caller bug, not a rendering case.
 */
fun formatBadgeCount(count: Int): String {
    require(count > 0) { "A count badge needs a positive count, got $count" }
    return if (count > BADGE_MAX) "99+" else count.toString()
}

/** A tag always reads uppercase. */
fun tagText(label: String): String = label.uppercase()

/**
 * The two leading initials of a display name, or "?" when it has none.
 */
fun avatarInitials(name: String): String {
    // Repeated separators and words without a letter or digit add no initial.
    val words = name.split(' ', '\t', '\n', NBSP).mapNotNull { word ->
        word.firstOrNull { it.isLetterOrDigit() }
    }.take(2)
    return words.joinToString("").uppercase().ifEmpty { "?" }
}

/**
 * How many of [counters] fit in [available] after [leading]; each counter takes its
 * width plus [gap], and the first that will not fit marks the break.
 */
fun visibleCounterCount(available: Int, leading: Int, counters: List<Int>, gap: Int): Int {
    var used = leading
    var count = 0
    for (width in counters) {
        val next = used + gap + width
        // The gap is charged before every counter, the first included. Counting stops at the first
        // misfit, even if a later, narrower counter would fit.
        if (next > available) break
        used = next
        count++
    }
    return count
}
