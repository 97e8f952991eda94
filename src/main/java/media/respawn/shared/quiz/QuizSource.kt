/*
 * Declares the suspending backend calls behind a quiz: paging the catalog by filter and cursor,
 * loading a test by reference, recording a view, checking one answer, and submitting all answers
 * for a result, each wrapped in ApiResult.
 */
package media.respawn.shared.quiz

import media.respawn.shared.api.models.AnswerCheck
import media.respawn.shared.api.models.TestAnswer
import media.respawn.shared.api.models.TestCatalogPage
import media.respawn.shared.api.models.TestDetail
import media.respawn.shared.api.models.TestResult
import media.respawn.shared.net.ApiResult

/**
 * Where quizzes come from: catalog pages, tests, answer checks and submissions.
 */
interface QuizSource {
    suspend fun catalog(filter: QuizFilter, cursor: String?): ApiResult<TestCatalogPage>
    suspend fun test(ref: String): ApiResult<TestDetail>
    suspend fun recordView(ref: String): ApiResult<Unit>
    suspend fun checkAnswer(ref: String, answer: TestAnswer): ApiResult<AnswerCheck>
    suspend fun submit(ref: String, answers: List<TestAnswer>): ApiResult<TestResult>
}
