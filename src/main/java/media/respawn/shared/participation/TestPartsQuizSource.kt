package media.respawn.shared.participation

import media.respawn.shared.api.models.TestCatalogPage
import media.respawn.shared.net.ApiResult
import media.respawn.shared.quiz.QuizFilter
import media.respawn.shared.quiz.QuizSource

/**
 * Catalog pages are loaded through [Participation.loadingTests], which is handed the parts of every
 * test card on the page. Everything else is delegated to [source].
 */
internal class TestPartsQuizSource(
    private val source: QuizSource,
    private val participation: Participation,
) : QuizSource by source {

    /**
     * Only catalog is intercepted. The source call stays in a lambda so participation controls
     * when it runs; parts come from the loaded page.
     */
    override suspend fun catalog(filter: QuizFilter, cursor: String?): ApiResult<TestCatalogPage> =
        participation.loadingTests(
            load = { source.catalog(filter, cursor) },
            parts = { page -> page.items.map { it.part } },
        )
}
