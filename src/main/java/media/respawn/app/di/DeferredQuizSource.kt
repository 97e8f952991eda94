/*
 * Implements QuizSource by forwarding catalog, test, answer-check, submit and view calls to the
 * QuizApi that the api factory returns each time. Each call looks the client up afresh, and
 * results, failures included, come back as the client's ApiResult unchanged.
 */
package media.respawn.app.di

import media.respawn.shared.api.models.AnswerCheck
import media.respawn.shared.api.models.TestAnswer
import media.respawn.shared.api.models.TestCatalogPage
import media.respawn.shared.api.models.TestDetail
import media.respawn.shared.api.models.TestResult
import media.respawn.shared.net.ApiResult
import media.respawn.shared.quiz.QuizApi
import media.respawn.shared.quiz.QuizFilter
import media.respawn.shared.quiz.QuizSource

/** Resolves the quiz client at call time, on every call. */
internal class DeferredQuizSource(private val api: () -> QuizApi) : QuizSource {
    override suspend fun catalog(filter: QuizFilter, cursor: String?): ApiResult<TestCatalogPage> =
        api().catalog(filter, cursor)

    override suspend fun test(ref: String): ApiResult<TestDetail> = api().test(ref)
    /**
     * checkAnswer sends one answer while submit sends the whole list, and neither is buffered
     * here, so any ordering between them is up to the caller.
     */
    override suspend fun checkAnswer(ref: String, answer: TestAnswer): ApiResult<AnswerCheck> = api().checkAnswer(ref, answer)
    override suspend fun submit(ref: String, answers: List<TestAnswer>): ApiResult<TestResult> = api().submit(ref, answers)
    override suspend fun recordView(ref: String): ApiResult<Unit> = api().recordView(ref)
}
