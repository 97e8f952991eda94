package media.respawn.app.navigation

import kotlinx.serialization.Serializable
import media.respawn.shared.article.ArticleTrail

/**
 * A chain of articles opened one after another, starting at [start].
 *
 * [depth] counts every article opened along the chain, the start included, so depth 1 holds just the start.
 * Deeper in the chain, the current article is the last of [trail]'s posts.
 */
@Serializable
data class ArticleChain(
    /** Reference of the article the chain began at. */
    val start: String,
    /** Number of articles opened along the chain; depth 1 is the start. */
    val depth: Int,
    /** The posts and tests leading to the current article. */
    val trail: ArticleTrail,
) {
    init {
        require(start.isNotBlank()) { "Chain start must not be blank" }
        require(trail.posts.isNotEmpty()) { "A chain's trail holds its current article" }
        // Depth may exceed the post count, because the start article itself need not appear in the
        // trail.
        require(depth >= trail.posts.size) { "Chain depth $depth is less than its ${trail.posts.size} articles" }
    }

    /** Reference of the article currently shown: the start at depth 1, otherwise the trail's last post. */
    val currentRef: String get() = if (depth == 1) start else trail.posts.last()

    /** The chain one step back, or null when there is no earlier step to return to. */
    val previous: ArticleChain?
        get() = if (depth == 1) {
            null
        } else if (trail.posts.size == 1) {
            // A one-post trail cannot shrink further, since an empty trail would fail the init
            // check, so step back to the start, which depth 1 shows whatever the trail holds.
            ArticleChain(start, 1, trail)
        } else {
            // Dropping the last post steps back one article: depth 4 with posts [a, b, c] becomes
            // depth 3 with [a, b], showing b. Tests carry over unchanged.
            ArticleChain(start, depth - 1, ArticleTrail(trail.posts.dropLast(1), trail.tests))
        }

    /** The chain one step deeper, walked to [trail]. */
    fun next(trail: ArticleTrail): ArticleChain = ArticleChain(start, depth + 1, trail)

    companion object {
        /** A chain begun at [ref] whose first step landed on [trail]; it starts at depth 2. */
        fun startingAt(ref: String, trail: ArticleTrail): ArticleChain = ArticleChain(ref, depth = 2, trail)
    }
}
