package media.respawn.shared.offline

import kotlin.comparisons.compareValues

/**
 * A [Comparator] that delegates the primary comparison to [primary] and breaks any
 * tie by [SavedArticleStateRow.savedAt] descending — most recently saved first.
 *
 * @property primary The comparator for the first-level ordering; [SavedArticleStateRow.savedAt]
 *   is only consulted when [primary] returns `0`.
 */
internal class SavedAtDescendingTieBreaker(
    private val primary: Comparator<SavedArticleStateRow>,
) : Comparator<SavedArticleStateRow> {

    override fun compare(a: SavedArticleStateRow, b: SavedArticleStateRow): Int {
        val primaryResult = primary.compare(a, b)
        if (primaryResult != 0) return primaryResult
        // Swapped arguments put the newest savedAt first; a full tie returns 0, so stable sorts
        // keep input order.
        return compareValues(b.savedAt, a.savedAt)
    }
}
