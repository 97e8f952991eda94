package media.respawn.shared.taxonomy

import media.respawn.shared.feed.FeedQuery

/**
 * A taxonomy feed selected by slug, mapped to the matching [FeedQuery].
 */
sealed interface FeedFilter {
    val slug: String
    val query: FeedQuery

    /** A category feed. */
    data class Category(override val slug: String) : FeedFilter {
        /**
         * A getter rather than a stored field, so equality and copy depend on the slug alone.
         */
        override val query: FeedQuery get() = FeedQuery.Category(slug)
    }

    /** A tag feed. */
    data class Tag(override val slug: String) : FeedFilter {
        override val query: FeedQuery get() = FeedQuery.Tag(slug)
    }
}
