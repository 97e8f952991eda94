/*
 * Shows one run of a quiz. It gets a view model from rememberQuizPlay for the given test, collects
 * its stage and shows either the result screen or the question flow. While a question is shown,
 * the header, the animated body and the nav bar all read the same Playing stage. Answers, back,
 * next and retry go straight to the view model. A flag that becomes true after the first
 * composition is passed to the body together with the failed-check state.
 */
package media.respawn.app.ui.quiz

import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.ContentTransform
import androidx.compose.animation.EnterTransition
import androidx.compose.animation.ExitTransition
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import media.respawn.app.R
import media.respawn.app.ui.theme.RespawnSpacing
import media.respawn.app.ui.theme.RespawnTheme
import media.respawn.shared.api.TestTypeId
import media.respawn.shared.quiz.QuizStage
import media.respawn.shared.quiz.QuizTest

@Composable
fun QuizPlay(
    test: QuizTest,
    modifier: Modifier = Modifier,
) {
    val c = RespawnTheme.colors
    val vm = rememberQuizPlay(test)
    val state by vm.state.collectAsState()
    // Starts false, so the first frame passes false to the body. The effect then sets it to true.
    // Because it is remembered, it stays true through later stage changes while this composable
    // stays in the composition.
    var transitionedToPlaying by remember { mutableStateOf(false) }
    LaunchedEffect(Unit) { transitionedToPlaying = true }

    Box(modifier.fillMaxSize().background(c.bg)) {
        // Copying the delegated state into s lets the when branches smart-cast it to Result or
        // Playing.
        when (val s = state) {
            is QuizStage.Result -> QuizResultScreen(
                test = s.test,
                result = s.result,
                onRetry = vm::retry,
            )
            is QuizStage.Playing -> Column(Modifier.fillMaxSize()) {
                QuestionHeader(test, s)
                // True only when the current question has a stored check marked incorrect. A
                // missing check or a correct one gives false.
                val isDone = s.checks[s.question.id]?.isCorrect == false
                // Keying on the question id means a new stage for the same question updates the
                // content in place, while a new question id swaps it. Both transitions are None,
                // so the swap is instant. Each shown copy is flagged as current by comparing its
                // question id with the live stage.
                AnimatedContent(
                    modifier = Modifier.weight(1f),
                    targetState = s,
                    transitionSpec = { ContentTransform(EnterTransition.None, ExitTransition.None) },
                    contentKey = { it.question.id },
                ) { shown ->
                    QuestionBody(test, shown, shown.question.id == s.question.id, transitionedToPlaying && !isDone) { question, optionId -> vm.answer(question, optionId) }
                }
                // Next is allowed once the current question has an answer or a failed check. A
                // failed check also switches the button to the cancel style. At index 0, isFirst
                // is true.
                QuizNavBar(
                    onBack = vm::back,
                    onNext = vm::next,
                    isFirst = s.index == 0,
                    isLast = s.isLast,
                    canProceed = s.answers.containsKey(s.question.id) || isDone,
                    buttonStyle = if (isDone) ButtonStyle.Cancel else ButtonStyle.Default,
                )
            }
        }
    }
}
