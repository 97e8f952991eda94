package media.respawn.app.ui.article

import media.respawn.shared.api.models.NextPost
import media.respawn.shared.api.models.RelatedPosts

/**
 * What fills the afterword of an opened article: the related posts and the next post.
 * The two parts load apart.
 */
internal data class ArticleAfterword(
    val related: AfterwordPart<RelatedPosts>,
    val next: AfterwordPart<NextPost>,
) {
    /** Whether either part has failed. */
    val failed: Boolean
        get() =
            related is AfterwordPart.Failed || next is AfterwordPart.Failed

    companion object {
        /**
         * Both parts start as Loading, so failed is false until either part is replaced by Failed.
         */
        val loading: ArticleAfterword =
            ArticleAfterword(
                related = AfterwordPart.Loading,
                next = AfterwordPart.Loading,
            )
    }
}
