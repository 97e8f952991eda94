/*
 * Maps each quiz operation onto one HTTP call through the shared ApiClient: the first block sets
 * the method, the relative path, the query and the JSON body, and the second turns the response
 * into the typed model wrapped in ApiResult. Every per-test route is built by testPath, so a blank
 * ref throws IllegalArgumentException inside the request builder.
 */
package media.respawn.shared.quiz

import io.ktor.client.call.body
import io.ktor.client.request.parameter
import io.ktor.client.request.setBody
import io.ktor.client.request.url
import io.ktor.http.ContentType
import io.ktor.http.HttpMethod
import io.ktor.http.contentType
import io.ktor.http.encodeURLPathPart
import media.respawn.shared.api.models.AnswerCheck
import media.respawn.shared.api.models.TestAnswer
import media.respawn.shared.api.models.TestCatalogPage
import media.respawn.shared.api.models.TestDetail
import media.respawn.shared.api.models.TestResult
import media.respawn.shared.api.models.TestSubmission
import media.respawn.shared.net.ApiClient
import media.respawn.shared.net.ApiResult

/**
 * The live [QuizSource]: the test catalog (`GET /tests`), a single test (`GET /tests/{ref}`),
 * the scoring probes (`POST /tests/{ref}/check-answer|/submit`), and the view beat
 * (`POST /tests/{ref}/views`). `{ref}` is percent-encoded into the path.
 */
internal class QuizApi(private val client: ApiClient) : QuizSource {

    override suspend fun catalog(filter: QuizFilter, cursor: String?): ApiResult<TestCatalogPage> =
        client.execute({
            url("tests")
            // Null filter fields add no query parameter, while sort is always sent.
            filter.type?.let { parameter("type", it.raw) }
            filter.category?.let { parameter("category", it) }
            parameter("sort", filter.sort.raw)
            // A null cursor sends no cursor parameter.
            cursor?.let { parameter("cursor", it) }
        }) { it.call.body<TestCatalogPage>() }

    /**
     * No method is set, so Ktor's default GET is used.
     */
    override suspend fun test(ref: String): ApiResult<TestDetail> =
        client.execute({ url(testPath(ref)) }) { it.call.body<TestDetail>() }

    override suspend fun checkAnswer(ref: String, answer: TestAnswer): ApiResult<AnswerCheck> =
        client.execute({
            method = HttpMethod.Post
            url("${testPath(ref)}/check-answer")
            contentType(ContentType.Application.Json)
            setBody(answer)
        }) { it.call.body<AnswerCheck>() }

    override suspend fun submit(ref: String, answers: List<TestAnswer>): ApiResult<TestResult> =
        client.execute({
            method = HttpMethod.Post
            url("${testPath(ref)}/submit")
            contentType(ContentType.Application.Json)
            // All answers go in one TestSubmission body, whereas checkAnswer sends its single
            // answer as it is.
            setBody(TestSubmission(answers))
        }) { it.call.body<TestResult>() }

    /**
     * The response body is never read, and a successful call yields Unit.
     */
    override suspend fun recordView(ref: String): ApiResult<Unit> =
        client.execute({
            method = HttpMethod.Post
            url("${testPath(ref)}/views")
        }) { Unit }

    private fun testPath(ref: String): String {
        require(ref.isNotBlank()) { "Test ref must not be blank" }
        // The ref is encoded as a single path segment, so "a b" becomes "tests/a%20b".
        return "tests/${ref.encodeURLPathPart()}"
    }
}
