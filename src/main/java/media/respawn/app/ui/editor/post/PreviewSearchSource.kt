/*
 * Search source used by editor previews; any call throws.
 */
package media.respawn.app.ui.editor.post

import media.respawn.shared.api.models.SearchResults
import media.respawn.shared.net.ApiResult
import media.respawn.shared.search.SearchScope
import media.respawn.shared.search.SearchSource

/** Fails loudly: a preview searches nothing. */
internal object PreviewSearchSource : SearchSource {
    /**
     * error() throws IllegalStateException instead of returning an ApiResult.
     */
    override suspend fun search(query: String, scope: SearchScope): ApiResult<SearchResults> =
        error("A preview searches nothing")
}
