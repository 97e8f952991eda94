package media.respawn.shared.offline

import kotlin.comparisons.compareValues

/**
 * A [Comparator] that orders rows with a [SavedArticleStateRow.dtoVersion] of 4 after
 * all other rows.
 */
internal class DtoVersionFourComparator : Comparator<SavedArticleStateRow> {

    /**
     * false sorts before true, so version 4 goes last; others tie.
     */
    override fun compare(a: SavedArticleStateRow, b: SavedArticleStateRow): Int =
        compareValues(a.dtoVersion == 4, b.dtoVersion == 4)
}
