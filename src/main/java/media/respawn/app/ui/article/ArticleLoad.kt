package media.respawn.app.ui.article

import media.respawn.shared.api.models.Article
import media.respawn.shared.net.ApiResult
import media.respawn.shared.offline.ReadableArticle

/** The body's lifecycle: loading it, failed with its [Failed.failure], or loaded. */
sealed interface ArticleLoad {
    data object Loading : ArticleLoad

    data class Failed(val failure: ApiResult.Failure) : ArticleLoad

    /** [readable]: the loaded readable article, exposing its [article]. */
    data class Loaded(val readable: ReadableArticle) : ArticleLoad {
        /**
         * A getter, so it always reads from the current readable rather than holding a separate
         * copy.
         */
        val article: Article get() = readable.article
    }
}
