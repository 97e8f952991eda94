package media.respawn.shared.feed

import media.respawn.shared.api.models.FeedPeriod

/**
 * Identifies one feed stream.
 */
sealed interface FeedQuery {
    /** Trending content for [period]. */
    data class Popular(val period: FeedPeriod): FeedQuery

    /** Newest content. */
    data object New: FeedQuery

    /** Content from followed sources. */
    data object Following: FeedQuery

    /** Content for one category slug. */
    data class Category(val slug: String): FeedQuery

    /** Content for one tag slug. */
    data class Tag(val slug: String): FeedQuery

    /** Content for one game/title slug. */
    data class Game(val slug: String): FeedQuery

    /**
     * Default is built from DEFAULT_PERIOD, so changing that period also changes the default
     * query.
     */
    companion object {
        /** Default period for the popular feed. */
        val DEFAULT_PERIOD: FeedPeriod = FeedPeriod.WEEK

        /** Default query: popular content over [DEFAULT_PERIOD]. */
        val default: FeedQuery = Popular(DEFAULT_PERIOD)
    }
}
