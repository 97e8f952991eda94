package media.respawn.app.ui.quiz

import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.EnterTransition
import androidx.compose.animation.ExitTransition
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInHorizontally
import androidx.compose.animation.slideOutHorizontally
import androidx.compose.animation.togetherWith
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import androidx.compose.ui.platform.LocalHapticFeedback
import androidx.compose.ui.res.pluralStringResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.IntOffset
import kotlinx.coroutines.delay
import media.respawn.app.R
import media.respawn.app.ui.components.RespawnTopAppBar
import media.respawn.app.ui.components.TopBarNavigation
import media.respawn.app.ui.components.rememberReducedMotion
import media.respawn.app.ui.icons.RespawnIcons
import media.respawn.app.ui.theme.RespawnMotion
import media.respawn.shared.quiz.QuizStage
import media.respawn.shared.quiz.QuizTest

@Composable
fun QuizPlay(test: QuizTest, stage: QuizStage.Playing, actions: QuizActions) {
    val reducedMotion = rememberReducedMotion()
    val feedback = LocalHapticFeedback.current
    // Whether the learner has picked an answer for this question; gates the haptics and keys the
    // auto-advance.
    var chosen by remember(stage.question.id) { mutableStateOf(false) }

    // Once a check arrives for a pick made here, confirm or reject it with a haptic.
    LaunchedEffect(stage.question.id, stage.check) {
        // `chosen` resets with each question, so revisiting an already checked question without
        // picking again gives no haptic.
        if (chosen) stage.check?.let {
            feedback.performHapticFeedback(
                if (it.isCorrect) HapticFeedbackType.Confirm else HapticFeedbackType.Reject,
            )
        }
    }

    // With no instant check: once an answer lands, pause briefly, then advance unless this is the
    // last question.
    LaunchedEffect(stage.question.id, stage.answer, chosen) {
        // A repick changes the answer and restarts the wait, so the full delay counts from the
        // latest pick. Leaving the question cancels it.
        if (!test.instantCheck && chosen && stage.answer != null && !stage.isLast) {
            delay(AUTO_ADVANCE_MS)
            actions.onNext()
        }
    }

    val choose = { questionId: String, optionId: String ->
        chosen = true
        // Instant-check tests get their haptic from the check result instead.
        if (!test.instantCheck) feedback.performHapticFeedback(HapticFeedbackType.SegmentTick)
        actions.onChoose(questionId, optionId)
    }

    Column(modifier = Modifier.fillMaxSize()) {
        RespawnTopAppBar(
            title = test.detail.title,
            subtitle = stringResource(R.string.quiz_bar_subtitle, pluralStringResource(R.plurals.feed_test_questions, stage.total, stage.total)),
            navigation = TopBarNavigation(RespawnIcons.close, stringResource(R.string.quiz_close), actions.onBack),
        )
        // The header, failure banner and footer sit outside the animated area, so they stay fixed
        // while prompts slide.
        QuestionHeader(test, stage)

        // Keyed on the question, so a fresh prompt slides in along the direction of travel
        // (forward in, back out; reversed on a back tap) rather than swapping in place. Under
        // reduced motion it lands with no movement.
        AnimatedContent(
            targetState = stage,
            contentKey = { it.question.id },
            modifier = Modifier.weight(1f),
            transitionSpec = {
                if (reducedMotion) {
                    // Under reduced motion the new prompt replaces the old at once, with no slide
                    // or fade.
                    EnterTransition.None togetherWith ExitTransition.None
                } else {
                    // Forward when the target's number is higher, otherwise backward. With a 400
                    // px wide area going forward, the new prompt starts 100 px to the right and
                    // the old one leaves 100 px to the left.
                    val direction: Int = if (targetState.number > initialState.number) 1 else -1
                    val travel = tween<IntOffset>(durationMillis = 300, easing = RespawnMotion.standard)
                    val settle = tween<Float>(durationMillis = 300, easing = RespawnMotion.standard)
                    (slideInHorizontally(travel) { full: Int -> direction * full / 4 } + fadeIn(settle)) togetherWith
                        (slideOutHorizontally(travel) { full: Int -> -direction * full / 4 } + fadeOut(settle))
                }
            },
            label = "question",
        ) { current ->
            PlayingContent(test, current, reducedMotion, choose, chosen)
        }

        stage.failure?.let { FailureBanner(it, actions) }
        QuestionFooter(test, stage, chosen, actions)
    }
}

/**
 * Pause between an answer landing and the automatic move to the next question.
 */
private const val AUTO_ADVANCE_MS: Long = 400

private const val POP_FROM = 0.6f
private const val POP_OVER = 1.1f

private val PicturePlate = Color(0xB80E0D12)
private const val DIM_ALPHA = 0.55f

/** HTTP 400 Bad Request. */
private const val HTTP_BAD_REQUEST = 400

private const val RIGHT_AFTER_WRONG_MS = 120
