package media.respawn.app.ui.editor.post.blocks

import media.respawn.shared.api.models.SearchResults
import media.respawn.shared.net.ApiResult
import media.respawn.shared.search.SearchScope
import media.respawn.shared.search.SearchSource

/**
 * Пустой [SearchSource] для превью блоков: на любой запрос отвечает успешным
 * результатом без найденных элементов.
 */
object PreviewBlocksSearchSource : SearchSource {
    /**
     * Query and scope are ignored; Success with all four fields null means nothing was found, with
     * no network call.
     */
    override suspend fun search(query: String, scope: SearchScope): ApiResult<SearchResults> =
        ApiResult.Success(SearchResults(null, null, null, null))
}
