package media.respawn.app.ui.article

import media.respawn.shared.net.ApiResult
import media.respawn.shared.offline.ReadableArticle

/** Loads the article for [ref] through the reader's loader. */
internal suspend fun articleLoadArticle1(reader: ReaderEnvironment, ref: String): ApiResult<out ReadableArticle> =
    reader.loadArticle(ref)
