package media.respawn.app.ui.editor.post

import media.respawn.shared.api.models.SearchResults
import media.respawn.shared.net.ApiResult
import media.respawn.shared.search.SearchScope
import media.respawn.shared.search.SearchSource

/** Search in a preview: every search fails, since nothing backs it. */
internal object PreviewSearchSource : SearchSource {
    /**
     * Throws IllegalStateException rather than returning a failed ApiResult.
     */
    override suspend fun search(query: String, scope: SearchScope): ApiResult<SearchResults> =
        error("A preview searches nothing")

}
