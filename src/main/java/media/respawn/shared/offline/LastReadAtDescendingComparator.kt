package media.respawn.shared.offline

import kotlin.comparisons.compareValues

/**
 * A [Comparator] that orders rows by [SavedArticleStateRow.lastReadAt] descending —
 * most recently read first.
 */
internal class LastReadAtDescendingComparator : Comparator<SavedArticleStateRow> {

    /**
     * Arguments are swapped to reverse natural order, so later lastReadAt sorts first.
     */
    override fun compare(a: SavedArticleStateRow, b: SavedArticleStateRow): Int =
        compareValues(b.lastReadAt, a.lastReadAt)
}
