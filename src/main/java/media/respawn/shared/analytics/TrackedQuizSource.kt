/*
 * Wraps a QuizSource, passing catalog paging, test loading, view recording and per-answer checks
 * to the delegate untouched. Only submit is observed. The delegate's ApiResult is always returned
 * as is. Tracking happens after the delegate's suspend call completes.
 */
package media.respawn.shared.analytics

import media.respawn.shared.api.models.AnswerCheck
import media.respawn.shared.api.models.TestAnswer
import media.respawn.shared.api.models.TestCatalogPage
import media.respawn.shared.api.models.TestDetail
import media.respawn.shared.api.models.TestResult
import media.respawn.shared.net.ApiResult
import media.respawn.shared.quiz.QuizFilter
import media.respawn.shared.quiz.QuizSource

/** Fires [AnalyticsEvent.TestCompleted] on a successful quiz submission. */
class TrackedQuizSource(
    private val delegate: QuizSource,
    private val analytics: Analytics,
) : QuizSource {

    override suspend fun catalog(filter: QuizFilter, cursor: String?): ApiResult<TestCatalogPage> =
        delegate.catalog(filter, cursor)

    override suspend fun test(ref: String): ApiResult<TestDetail> = delegate.test(ref)

    override suspend fun recordView(ref: String): ApiResult<Unit> = delegate.recordView(ref)

    /**
     * Answer checks fire nothing, so a quiz is counted once on submit rather than once per answer.
     */
    override suspend fun checkAnswer(ref: String, answer: TestAnswer): ApiResult<AnswerCheck> =
        delegate.checkAnswer(ref, answer)

    /**
     * The `is ApiResult.Success` test matches whatever TestResult subtype the projected result
     * holds. A failed submission records no event.
     */
    override suspend fun submit(ref: String, answers: List<TestAnswer>): ApiResult<out TestResult> =
        delegate.submit(ref, answers).also {
            // TestCompleted has no payload, so neither the ref nor the answers reach analytics.
            if (it is ApiResult.Success) analytics.track(AnalyticsEvent.TestCompleted)
        }
}
