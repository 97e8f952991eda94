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
    var transitionedToPlaying by remember { mutableStateOf(false) }
    // Runs once when QuizPlay enters composition, so the first frame passes false to QuestionBody
    // and every later frame passes true.
    LaunchedEffect(Unit) { transitionedToPlaying = true }

    Box(modifier.fillMaxSize().background(c.bg)) {
        when (val s = state) {
            is QuizStage.Result -> QuizResultScreen(
                test = s.test,
                result = s.result,
                onRetry = vm::retry,
            )
            is QuizStage.Playing -> Column(Modifier.fillMaxSize()) {
                QuestionHeader(test, s)
                // True only when the current question has been checked and was wrong; an unchecked
                // question (null check) counts as not done.
                val isDone = s.checks[s.question.id]?.isCorrect == false
                // Keyed by question id, so changing an answer on the same question doesn't start a
                // transition; the swap between questions is instant because both transitions are
                // None.
                AnimatedContent(
                    modifier = Modifier.weight(1f),
                    targetState = s,
                    transitionSpec = { ContentTransform(EnterTransition.None, ExitTransition.None) },
                    contentKey = { it.question.id },
                ) { shown ->
                    QuestionBody(test, shown, shown.question.id == s.question.id, transitionedToPlaying && !isDone) { question, optionId -> vm.answer(question, optionId) }
                }
                // Next is enabled once the question has a stored answer, or after a wrong check
                // even without one; a wrong check also switches the button to the Cancel style.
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

@Composable
private fun QuestionHeader(test: QuizTest, playing: QuizStage.Playing) {
    val c = RespawnTheme.colors

    // Segment states run from the first question to the last:
    // - [Right]/[Wrong]: the question's answer has been checked
    // - current: the question being seen
    // - [Done]: a stored answer (the current question shows as current instead)
    // - [Ahead]: a question not arrived at yet
    val progress = stringResource(R.string.quiz_question_of, playing.number, playing.total)

    val segments = test.questions.mapIndexed { i, question ->
        val check = playing.checks[question.id]
        // Order matters: a check outranks Current, so a checked current question shows Right or
        // Wrong, and Current outranks Done.
        when {
            check != null       -> if (check.isCorrect) Segment.Right else Segment.Wrong
            // number is 1-based and i is 0-based, so number 3 marks index 2.
            i == playing.number - 1 -> Segment.Current
            playing.answers.containsKey(question.id) -> Segment.Done
            else                -> Segment.Ahead
        }
    }

    Column(
        modifier = Modifier.padding(start = RespawnSpacing.gutter, end = RespawnSpacing.gutter, bottom = 12.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        QuizProgressSegments(
            segments = segments,
            progressDescription = progress,
        )
        Row(
            modifier = Modifier.fillMaxWidth().padding(top = RespawnSpacing.s2),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.Top,
        ) {
            Text(
                text = progress,
                color = c.textMuted,
                style = MaterialTheme.typography.labelSmall,
            )
            Text(
                text = buildAnnotatedString {
                    if (test.instantCheck) {
                        val s = stringResource(R.string.quiz_correct_count, playing.correctCount)
                        append(s)
                        // Bolds the first occurrence of the count's digits, e.g. count 12 in
                        // "Correct: 12" styles indices 9 to 11; if the digits aren't found, the
                        // text stays unstyled.
                        val i = s.indexOf(playing.correctCount.toString())
                        if (i >= 0) {
                            addStyle(
                                SpanStyle(color = c.success, fontWeight = FontWeight.W700),
                                i,
                                i + playing.correctCount.toString().length
                            )
                        }
                    } else if (test.type == TestTypeId.Personality) {
                        append(stringResource(R.string.quiz_no_wrong))
                    } else append(stringResource(R.string.quiz_answers_change))
                },
                color = c.textMuted,
                style = MaterialTheme.typography.labelSmall,
            )
        }
    }
}
