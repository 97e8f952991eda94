@file:JvmName("SearchApiKt")

package media.respawn.shared.search

/**
 * The one normalization the whole search pipeline agrees on: the query the user
 * actually searched is this query, and history de-duplicates by it.
 */
fun searchQueryOf(input: String): String = normalizedQuery(input, SEARCH_QUERY_MAX_LENGTH)

/** The longest query searched, after normalization. */
const val SEARCH_QUERY_MAX_LENGTH: Int = 200

/** Queries shorter than this are not recorded in history. */
const val SEARCH_QUERY_MIN_LENGTH: Int = 2

/**
 * Trim the ends and square every inner run of whitespace down to one space;
 * still capped at [maxLength] after normalization, so the displayed text is
 * exactly what will be searched.
 */
fun normalizedQuery(input: String, maxLength: Int): String {
    val normalized = input.trim().replace(WHITESPACE, " ")
    if (normalized.length <= maxLength) return normalized
    // Cutting in the middle of a surrogate pair would leave a lone half -
    // step back off the pair rather than keeping it.
    val cut = if (normalized[maxLength - 1].isHighSurrogate()) maxLength - 1 else maxLength
    // The cut can land just after a space: "ab cd" capped at 3 becomes "ab " and then "ab".
    return normalized.take(cut).trimEnd()
}

private val WHITESPACE = Regex("\\s+")
