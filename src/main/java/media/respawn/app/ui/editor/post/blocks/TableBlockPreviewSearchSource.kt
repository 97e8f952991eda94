package media.respawn.app.ui.editor.post.blocks

import media.respawn.shared.api.models.SearchResults
import media.respawn.shared.net.ApiResult
import media.respawn.shared.search.SearchScope
import media.respawn.shared.search.SearchSource

/**
 * [SearchSource] для превью таблицы: возвращает пустые результаты, поэтому поиск
 * ничего не находит.
 */
object TableBlockPreviewSearchSource : SearchSource {
    /**
     * Returns Success rather than an error, so callers take the empty-result path, not the failure
     * path.
     */
    override suspend fun search(query: String, scope: SearchScope): ApiResult<SearchResults> =
        ApiResult.Success(SearchResults(null, null, null, null))
}
