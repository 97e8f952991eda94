/*
 * Exposes article fetching as a suspend function of an article id. It delegates to the container's
 * articles source and returns that ApiResult unchanged.
 */
package media.respawn.app.di

import media.respawn.shared.article.FetchedArticle
import media.respawn.shared.net.ApiResult

internal class OfflineArticleFetcher(
    private val container: AppContainer,
) : suspend (String) -> ApiResult<FetchedArticle> {
    override suspend fun invoke(articleId: String) = container.articles.fetch(articleId)
}
