package media.respawn.app.ui.article

import media.respawn.shared.api.models.Article
import media.respawn.shared.api.models.NextPost
import media.respawn.shared.article.ArticleTrail
import media.respawn.shared.net.ApiResult

/** Loads the post following [article], passing along the trail read so far. */
internal suspend fun articleLoadNext(reader: ReaderEnvironment, article: Article, trail: ArticleTrail): ApiResult<NextPost> =
    reader.loadNext(article.id, trail)
