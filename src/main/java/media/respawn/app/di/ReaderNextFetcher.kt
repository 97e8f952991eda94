/*
 * Fixes a ref and an ArticleTrail at construction. Each invocation then asks the container's
 * articles.next for the next post with those same two arguments.
 */
package media.respawn.app.di

import media.respawn.shared.api.models.NextPost
import media.respawn.shared.article.ArticleTrail
import media.respawn.shared.net.ApiResult

internal class ReaderNextFetcher(
    private val container: AppContainer,
    private val ref: String,
    private val trail: ArticleTrail,
) : suspend () -> ApiResult<NextPost> {
    override suspend fun invoke(): ApiResult<NextPost> = container.articles.next(ref, trail)
}
