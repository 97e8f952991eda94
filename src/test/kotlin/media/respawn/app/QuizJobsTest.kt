package media.respawn.app

import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.junit4.v2.createEmptyComposeRule
import androidx.compose.ui.test.performClick
import host.AppMetricaKeyCheck
import org.junit.After
import org.junit.AfterClass
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** Quiz jobs from the app's start: the quizzes tab, a quiz played to its result and rated, a personality test. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [AppMetricaKeyCheck::class], instrumentedPackages = [AppMetricaKeyCheck.CHECK])
class QuizJobsTest {
    @get:Rule val compose = createEmptyComposeRule()

    @Before fun freshProcess() = AppUnderTest.forgetCachedSession()
    @After fun endProcess() = AppUnderTest.dropSession()

    /** A quiz from the quizzes tab, each answer checked, its result, and the reader's rating sent to the site. */
    @Test
    fun quizPlayedToItsResultAndRated() {
        AppUnderTest.signIn("boris@example.com")
        AppUnderTest.launch()
        compose.awaitText("Обзор «Звёздной саги 2»")
        compose.tab(R.string.tab_quizzes).performClick()
        compose.tapText("Знаете ли вы «Звёздную сагу»?")
        compose.tapText(AppUnderTest.text(R.string.quiz_start))
        for (answer in listOf("2019", "North Studio")) {
            compose.tapText(answer)
            compose.awaitText("Верно!")
            compose.tapText(AppUnderTest.text(R.string.quiz_next))
        }
        compose.tapText("Гром")
        compose.tapText(AppUnderTest.text(R.string.quiz_finish))
        compose.scrollTo(hasContentDescription("3/3", substring = true))
        compose.awaitText("Фанат")
        compose.tapDescription(AppUnderTest.text(R.string.vote_up))
        compose.awaitState { tests.getValue("t9u8v").votes["u2"] == "up" }
    }

    /** A personality test from the quizzes tab leads to the hero its answers point at. */
    @Test
    fun personalityTestGivesItsHero() {
        AppUnderTest.launch()
        compose.awaitText("Обзор «Звёздной саги 2»")
        compose.tab(R.string.tab_quizzes).performClick()
        compose.tapText("Какой вы герой саги?")
        compose.tapText(AppUnderTest.text(R.string.quiz_start))
        compose.tapText("В походе")
        compose.tapText(AppUnderTest.text(R.string.quiz_next))
        compose.tapText("Щит")
        compose.tapText(AppUnderTest.text(R.string.quiz_finish))
        compose.awaitText(AppUnderTest.text(R.string.quiz_result_personality))
        compose.awaitText("Вы надёжны и спокойны.")
    }

    /** The quiz slot that the feed places among its posts opens that quiz. */
    @Test
    fun feedQuizSlotOpensTheQuiz() {
        AppUnderTest.launch()
        compose.awaitText("Обзор «Звёздной саги 2»")
        compose.tapText("Знаете ли вы «Звёздную сагу»?")
        compose.awaitText(AppUnderTest.text(R.string.quiz_start))
    }

    /** An answer whose check fails on the server shows the failure, and retrying checks it. */
    @Test
    fun failedAnswerCheckIsRetried() {
        AppUnderTest.launch()
        compose.awaitText("Обзор «Звёздной саги 2»")
        compose.tab(R.string.tab_quizzes).performClick()
        compose.tapText("Знаете ли вы «Звёздную сагу»?")
        compose.tapText(AppUnderTest.text(R.string.quiz_start))
        AppUnderTest.state { faults.failNext("POST", "tests/t9u8v/check-answer", 503, "UNAVAILABLE") }
        compose.tapText("2019")
        compose.awaitText(AppUnderTest.text(R.string.quiz_check_failed))
        compose.tapText(AppUnderTest.text(R.string.action_retry))
        compose.awaitText("Верно!")
    }

    companion object {
        @BeforeClass @JvmStatic fun serve() = AppUnderTest.serve()
        @AfterClass @JvmStatic fun stop() = AppUnderTest.stop()
    }
}


