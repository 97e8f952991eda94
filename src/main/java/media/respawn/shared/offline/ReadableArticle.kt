package media.respawn.shared.offline

import kotlin.time.Instant
import media.respawn.shared.api.models.Article
import media.respawn.shared.article.FetchedArticle

/** Article content loaded either from the network or from an offline snapshot. */
sealed interface ReadableArticle {
    /** Article metadata and Markdown. */
    val article: Article

    /** Result loaded from the network. */
    data class Online(
        /** Fetched article. */
        val fetched: FetchedArticle,
    ) : ReadableArticle {
        /**
         * Read through the fetched result on each access, so there is no separate article copy
         * that could drift from it.
         */
        override val article: Article
            get() = fetched.article
    }

    /** Local article snapshot. */
    data class Offline(
        /** Local article. */
        override val article: Article,
        /** Time at which the snapshot was copied. */
        val copiedAt: Instant,
    ) : ReadableArticle
}
