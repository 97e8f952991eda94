package media.respawn.app.ui.quiz

import android.app.Application
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.MutableStateFlow
import media.respawn.testing.StandInClient
import media.respawn.app.ui.showScreen
import media.respawn.app.ui.tap
import media.respawn.app.ui.waitForText
import media.respawn.shared.participation.Participation
import media.respawn.shared.participation.ParticipationApi
import media.respawn.shared.participation.TestPartsQuizSource
import media.respawn.shared.quiz.QuizApi
import org.junit.After
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** A quiz played from its intro to its result against the API stand-in, with each answer checked at once. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class QuizScreenTest {
    @get:Rule val compose = createEmptyComposeRule()

    private val standIn = StandInClient()
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)

    @After
    fun stop() {
        scope.cancel()
        standIn.close()
    }

    @Test
    fun aQuizIsPlayedAnswerByAnswerToItsResult() {
        val participation = Participation(ParticipationApi(standIn.client), standIn.violations, MutableStateFlow(false), scope)
        val environment = QuizEnvironment(TestPartsQuizSource(QuizApi(standIn.client), participation), participation, scope) { _, _ -> }
        val navigation = QuizNavigation({ }, { }, { }, { }, { }, { })
        showScreen { QuizScreen("t9u8v", environment, navigation) }

        compose.tap("Начать тест")
        // The seeded quiz checks each answer on the server before it moves on.
        for (answer in listOf("2019", "North Studio")) {
            compose.tap(answer)
            compose.waitForText("Верно!")
            compose.tap("Далее")
        }
        compose.tap("Гром")
        compose.tap("Завершить тест")

        // Three right answers of three earn the top result.
        compose.waitForText("3/3")
        compose.waitForText("Фанат")
    }

    @Test
    fun aFreshQuestionSaysHowToAnswerIt() {
        val participation = Participation(ParticipationApi(standIn.client), standIn.violations, MutableStateFlow(false), scope)
        val environment = QuizEnvironment(TestPartsQuizSource(QuizApi(standIn.client), participation), participation, scope) { _, _ -> }
        showScreen { QuizScreen("t9u8v", environment, QuizNavigation({ }, { }, { }, { }, { }, { })) }

        compose.tap("Начать тест")
        // Before any pick the footer tells how an instantly checked question is answered.
        compose.waitForText("Выберите ответ, чтобы проверить его")
    }
}
