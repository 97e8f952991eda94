package media.respawn.app.navigation

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import media.respawn.shared.analytics.ArticleOpenSource

/**
 * An article detail page.
 *
 * The `chain` may be absent; then the chain's start is the [ref] itself
 * and there is no previous article.
 *
 * The invariant check runs both on creation and on deserialization:
 * only a non-blank `ref` ever reaches the reader.
 */
@Serializable
@SerialName("article")
data class ArticleRoute(
    val ref: String,
    val source: ArticleOpenSource,
    val chain: ArticleChain? = null,
) : DetailRoute {
    init {
        require(ref.isNotBlank()) { "Article ref must not be blank" }
        // A chained route must carry its chain's current ref. previous builds its route from the
        // previous link's own currentRef, so it meets this check.
        require(chain == null || ref == chain.currentRef) { "Article $ref is not the current one of its chain" }
    }

    /** The chain's start — otherwise this article itself. */
    val chainStart: String get() = chain?.start ?: ref

    /** The previous article in the chain; `null` when there is none. */
    val previous: ArticleRoute?
        get() = chain?.previous?.let { ArticleRoute(it.currentRef, source, it) }
}
