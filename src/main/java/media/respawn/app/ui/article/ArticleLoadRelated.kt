package media.respawn.app.ui.article

import media.respawn.shared.api.models.Article
import media.respawn.shared.api.models.RelatedPosts
import media.respawn.shared.net.ApiResult

/** Loads the posts related to [article]. */
internal suspend fun articleLoadRelated(reader: ReaderEnvironment, article: Article): ApiResult<RelatedPosts> =
    reader.loadRelated(article.id)
