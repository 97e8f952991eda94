package media.respawn.shared.article

import kotlinx.serialization.Serializable

/**
 * The reading trail of a chain of articles opened one after another: the [posts] read so far, in
 * order (the current one last), and the [tests] whose slots were shown along the way. It is sent
 * with `GET /posts/:ref/next`, so the next post and test skip everything already read.
 */
@Serializable
data class ArticleTrail(
    val posts: List<String>,
    val tests: List<String>,
) {
    /** The trail one step further: [postId] read next, and [testId] when a test slot came with it. */
    fun then(postId: String, testId: String? = null): ArticleTrail =
        ArticleTrail(posts + postId, if (testId != null) tests + testId else tests)

    companion object {
        /** A trail that begins at the article [ref], with no tests yet. */
        fun startingAt(ref: String): ArticleTrail = ArticleTrail(listOf(ref), emptyList())
    }
}
