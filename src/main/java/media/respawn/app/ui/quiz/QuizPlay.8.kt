package media.respawn.app.ui.quiz

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.LiveRegionMode
import androidx.compose.ui.semantics.liveRegion
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import media.respawn.app.R
import media.respawn.app.ui.components.LoadingIndicator
import media.respawn.app.ui.components.RespawnBanner
import media.respawn.app.ui.components.RespawnButton
import media.respawn.app.ui.components.StateAction
import media.respawn.app.ui.components.StateTone
import media.respawn.app.ui.icons.RespawnIcons
import media.respawn.app.ui.theme.RespawnSpacing
import media.respawn.app.ui.theme.RespawnTheme
import media.respawn.shared.net.ApiErrorCode
import media.respawn.shared.net.ApiResult
import media.respawn.shared.quiz.QuizFailure
import media.respawn.shared.quiz.QuizStage
import media.respawn.shared.quiz.QuizTest

@Composable
private fun Explanation(right: Boolean, explanation: String?) {
    val colors = RespawnTheme.colors
    // The same accent tints the icon and the verdict text so they always match the container
    // colour.
    val accent = if (right) colors.success else colors.danger
    // A live region, so the verdict is announced when it appears.
    Column(
        modifier = Modifier
            .padding(start = RespawnSpacing.gutter, top = 12.dp, end = RespawnSpacing.gutter)
            .fillMaxWidth()
            .clip(MaterialTheme.shapes.medium)
            .background(if (right) colors.successContainer else colors.dangerContainer)
            .semantics { liveRegion = LiveRegionMode.Polite }
            .padding(horizontal = 14.dp, vertical = 12.dp),
        verticalArrangement = Arrangement.spacedBy(4.dp),
    ) {
        Row(
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(6.dp),
        ) {
            Icon(
                imageVector = if (right) RespawnIcons.Check else RespawnIcons.Close,
                contentDescription = null,
                modifier = Modifier.size(14.dp),
                tint = accent,
            )
            Text(
                text = stringResource(if (right) R.string.quiz_verdict_right else R.string.quiz_verdict_wrong),
                color = accent,
                fontSize = 13.sp,
                fontWeight = FontWeight.Bold,
            )
        }
        // A null, empty or whitespace-only explanation leaves just the verdict row.
        if (!explanation.isNullOrBlank()) {
            Text(
                text = explanation,
                color = colors.textPrimary,
                fontSize = 14.sp,
                lineHeight = 21.sp,
            )
        }
    }
}


@Composable
private fun FailureBanner(failure: QuizFailure, actions: QuizActions) {
    val result = failure.failure
    // A 400 means the test changed, so retrying cannot help: offer to start over instead.
    val staleTest = result is ApiResult.Error && result.error.status == 400
    // Only a Check failure gets the check title; every other QuizFailure uses the submit title.
    val title = stringResource(
        if (failure is QuizFailure.Check) R.string.quiz_check_failed else R.string.quiz_submit_failed,
    )
    // staleTest is checked first, so a 400 shows the test-changed text even when its code is
    // RATE_LIMITED.
    val body = when {
        staleTest -> stringResource(R.string.quiz_test_changed)
        result is ApiResult.NetworkFailure -> stringResource(R.string.error_check_connection)
        result is ApiResult.Error && result.error.code == ApiErrorCode.RATE_LIMITED ->
            stringResource(R.string.error_rate_limited_body)
        else -> stringResource(R.string.error_server_body)
    }
    // A stale test gets a start-over action wired to onReload; every other failure retries through
    // onRetry.
    val action = if (staleTest) {
        StateAction(stringResource(R.string.quiz_start_over), actions.onReload)
    } else {
        StateAction(stringResource(R.string.action_retry), actions.onRetry)
    }
    RespawnBanner(
        message = body,
        icon = RespawnIcons.Alert,
        modifier = Modifier.padding(horizontal = RespawnSpacing.gutter, vertical = RespawnSpacing.s2),
        title = title,
        tone = StateTone.Danger,
        actions = listOf(action),
    )
}


@Composable
private fun QuestionFooter(
    test: QuizTest,
    playing: QuizStage.Playing,
    chosenHere: Boolean,
    actions: QuizActions,
) {
    BottomAction {
        when {
            // Nothing to show until an option is chosen here.
            !chosenHere -> Unit
            // While submitting, a fixed-height spinner replaces the button, so onAdvance cannot be
            // tapped again until the submit settles.
            chosenHere && playing.isSubmitting(test) -> {
                Box(Modifier.fillMaxWidth().height(52.dp), contentAlignment = Alignment.Center) {
                    LoadingIndicator(size = 28.dp, color = RespawnTheme.colors.accent)
                }
            }
            else -> {
                // Finish appears only on the final question once isBeyondAttempt is set; any other
                // case shows the next label.
                val last = playing.questionIndex == test.questions.lastIndex && playing.isBeyondAttempt
                RespawnButton(
                    label = if (last) {
                        stringResource(R.string.quiz_finish)
                    } else {
                        // questionIndex is zero-based, so index 2 of 5 questions gives the
                        // arguments 3 and 5.
                        stringResource(R.string.quiz_next, playing.questionIndex + 1, test.questions.size)
                    },
                    onClick = actions.onAdvance,
                )
            }
        }
    }
}
