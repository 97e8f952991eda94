/*
 * Drives QuizSession through a fake QuizSource in a TestScope. Each test starts a session,
 * optionally from saved progress, steps it with begin, choose, next and submit, and calls
 * runCurrent after each step so that work launched in backgroundScope settles before the stage is
 * read. The fake knows the right option for each question and either answers checks from that map
 * or refuses them with a 409 conflict; it also records the answers submitted. Participation is
 * built over a proxy that throws on any call, so none of these paths may touch it.
 */
package media.respawn.shared.quiz

import android.app.Application
import java.lang.reflect.Proxy
import kotlin.time.Instant
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.test.TestScope
import kotlinx.coroutines.test.runCurrent
import kotlinx.coroutines.test.runTest
import media.respawn.shared.api.models.AnswerCheck
import media.respawn.shared.api.models.ArticleCategory
import media.respawn.shared.api.models.QuizTestResult
import media.respawn.shared.api.models.TestAnswer
import media.respawn.shared.api.models.TestAuthor
import media.respawn.shared.api.models.TestCatalogPage
import media.respawn.shared.api.models.TestDetail
import media.respawn.shared.api.models.TestOption
import media.respawn.shared.api.models.TestOutcome
import media.respawn.shared.api.models.TestQuestion
import media.respawn.shared.api.models.TestResult
import media.respawn.shared.api.models.TestStats
import media.respawn.shared.net.ApiError
import media.respawn.shared.net.ApiErrorCode
import media.respawn.shared.net.ApiResult
import media.respawn.shared.net.ContractViolations
import media.respawn.shared.participation.Participation
import media.respawn.shared.participation.ParticipationSource
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

// Robolectric: kotlinx.coroutines may load android.os.Build, which initialises only inside the sandbox.
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class QuizSessionTest {
    /**
     * Two questions with two options each; the fake's answer map makes a right for q1 and c right
     * for q2.
     */
    private val questions = listOf(
        TestQuestion("q1", "Первый?", null, listOf(TestOption("a", "А", null), TestOption("b", "Б", null))),
        TestQuestion("q2", "Второй?", null, listOf(TestOption("c", "В", null), TestOption("d", "Г", null))),
    )
    /**
     * The single result that submit always returns, later compared by equality with the finished
     * stage.
     */
    private val result = QuizTestResult(TestOutcome("o", "Неплохо", null, null), 2, null, 1, 50)

    @Test
    fun anInstantCheckSavesTheAnswerWithItsVerdictAndSubmitEndsWithAReview() = runTest {
        val source = FakeQuizzes(instantCheck = true)
        val session = started(source)
        session.begin()
        // b is wrong for q1, where a is right, while the later choice of c for q2 is right, so
        // correctCount comes out at 1.
        session.choose("q1", "b")
        // Lets the instant check started by this choice complete before next moves to the second
        // question.
        runCurrent()
        session.next()
        session.choose("q2", "c")
        runCurrent()

        val playing = stage(session) as QuizStage.Playing
        assertEquals(2, playing.number)
        assertEquals(1, playing.correctCount)
        assertTrue(playing.allAnswered)

        session.submit()
        runCurrent()
        val finished = stage(session) as QuizStage.Finished
        assertEquals(result, finished.result)
        // The review follows question order: q1 answered with b is wrong, and q2 answered with c
        // is right.
        assertEquals(listOf(false, true), finished.review.map { it.isCorrect })
        // Both chosen answers are submitted in question order, the wrong one included.
        assertEquals(listOf(TestAnswer("q1", "b"), TestAnswer("q2", "c")), source.submitted)
    }

    @Test
    fun aConflictOnTheCheckWithdrawsInstantCheckAndKeepsTheAnswerUnchecked() = runTest {
        // With refuseChecks, every check comes back as an ApiResult.Error with status 409 and code
        // CONFLICT.
        val source = FakeQuizzes(instantCheck = true, refuseChecks = true)
        val session = started(source)
        session.begin()
        session.choose("q1", "a")
        runCurrent()

        val playing = stage(session) as QuizStage.Playing
        // The choice is expected to stay with no verdict, and instant check is expected to be
        // turned off both in the progress and on the loaded test.
        assertEquals("a", playing.answer)
        assertEquals(null, playing.check)
        assertTrue(session.progress.value.instantCheckWithdrawn)
        assertFalse((session.state.value as QuizState.Ready).test.instantCheck)
    }

    @Test
    fun savedProgressThatNoLongerFitsTheTestGoesBackToTheIntro() = runTest {
        // The saved answer names an option, "gone", that appears in neither question, so the
        // progress cannot be matched to the test.
        val saved = QuizProgress(seed = 1, stage = PassStage.Playing, index = 1, answers = listOf(SavedAnswer("q1", "gone")))
        val session = started(FakeQuizzes(instantCheck = false), saved)

        // The session is expected to restart at the intro, flagged as started over, and to drop
        // the saved answers.
        assertEquals(QuizStage.Intro(startedOver = true), stage(session))
        assertEquals(emptyList<SavedAnswer>(), session.progress.value.answers)
    }

    /**
     * Starts the session from saved, then runs runCurrent so that the loading of the test finishes
     * and callers can read a Ready state at once.
     */
    private fun TestScope.started(source: QuizSource, saved: QuizProgress? = null): QuizSession {
        val participation = Participation(noParticipation(), ContractViolations { _, _, _, _ -> }, MutableStateFlow(false), backgroundScope)
        return QuizSession("quiz-1", source, participation, backgroundScope, { _, _ -> }, { 7L }).also {
            it.start(saved)
            runCurrent()
        }
    }

    /**
     * The cast throws ClassCastException when the session is not Ready, which fails the test with
     * that error.
     */
    private fun stage(session: QuizSession) = (session.state.value as QuizState.Ready).stage

    private fun noParticipation(): ParticipationSource =
        Proxy.newProxyInstance(javaClass.classLoader, arrayOf(ParticipationSource::class.java)) { _, method, _ ->
            error("${method.name} not asked")
        } as ParticipationSource

    /**
     * An inner class, so that it can hand out the outer test's questions and result.
     */
    private inner class FakeQuizzes(private val instantCheck: Boolean, private val refuseChecks: Boolean = false) : QuizSource {
        var submitted: List<TestAnswer>? = null
        private val right = mapOf("q1" to "a", "q2" to "c")

        override suspend fun catalog(filter: QuizFilter, cursor: String?): ApiResult<TestCatalogPage> = error("not asked")
        override suspend fun test(ref: String): ApiResult<TestDetail> = ApiResult.Success(
            TestDetail(
                id = "t1", slug = ref, path = "/tests/$ref", url = "https://app.example/tests/$ref", type = "quiz",
                title = "Викторина", kicker = null, description = null, cover = null,
                category = ArticleCategory("c1", "games", "Игры"), author = TestAuthor("u1", null, "author", null),
                publishedAt = Instant.parse("2024-01-01T00:00:00Z"), questionCount = 2, instantCheck = instantCheck,
                shuffleOptions = false, stats = TestStats(null, 0, 0, emptyList()), questions = questions,
                viewer = null, myResult = null,
            ),
        )
        override suspend fun recordView(ref: String): ApiResult<Unit> = ApiResult.Success(Unit)
        /**
         * The verdict is whether the chosen option equals the right one, and the right option is
         * listed as well; getValue throws for a question id that is not in the map.
         */
        override suspend fun checkAnswer(ref: String, answer: TestAnswer): ApiResult<AnswerCheck> =
            if (refuseChecks) ApiResult.Error(ApiError(409, ApiErrorCode.CONFLICT, "CONFLICT", "Проверка недоступна", emptyList(), null))
            else right.getValue(answer.questionId).let { ApiResult.Success(AnswerCheck(it == answer.optionId, listOf(it), null)) }
        /**
         * Keeps the last answer list it was given, so a test can check exactly what was sent.
         */
        override suspend fun submit(ref: String, answers: List<TestAnswer>): ApiResult<TestResult> {
            submitted = answers
            return ApiResult.Success(result)
        }
    }
}
