package media.respawn.shared.offline

import media.respawn.shared.article.FetchedArticle
import media.respawn.shared.net.ApiResult

// The stored copy is the fetched article without its viewer-specific fields.
private fun ApiResult<FetchedArticle>.downloadCopy(): FetchedArticle =
    (this as ApiResult.Success<FetchedArticle>).value.withoutViewer()
