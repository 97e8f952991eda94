package media.respawn.app.ui.quiz

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.sp
import media.respawn.app.R
import media.respawn.app.ui.components.ButtonSize
import media.respawn.app.ui.components.ButtonVariant
import media.respawn.app.ui.components.RespawnButton
import media.respawn.app.ui.icons.RespawnIcons
import media.respawn.app.ui.theme.RespawnSpacing
import media.respawn.app.ui.theme.RespawnTheme
import media.respawn.shared.quiz.QuizStage
import media.respawn.shared.quiz.QuizTest

@Composable
private fun ColumnScope.QuestionFooterContent(
    test: QuizTest,
    playing: QuizStage.Playing,
    actions: QuizActions,
    autoAdvance: Boolean,
) {
    when {
        test.instantCheck -> when {
            // Until a check result exists the footer offers no way forward; the hint switches to
            // the checking text while checking is non-null.
            playing.check == null -> Hint(
                stringResource(
                    if (playing.checking != null) R.string.quiz_checking else R.string.quiz_hint_instant,
                ),
            )
            playing.isLast -> FinishButton(playing, actions)
            else -> RespawnButton(
                text = stringResource(R.string.quiz_next),
                onClick = actions.onNext,
                modifier = Modifier.fillMaxWidth(),
                size = ButtonSize.Large,
            )
        }
        else -> Row(
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Back is hidden when number is 1 or less, and disabled while submitting.
            if (playing.number > 1) {
                RespawnButton(
                    text = stringResource(R.string.action_back),
                    onClick = actions.onPrevious,
                    variant = ButtonVariant.Text,
                    leadingIcon = RespawnIcons.arrowLeft,
                    enabled = !playing.submitting,
                )
            }
            // The weighted box takes the remaining width and aligns its content to the end, so the
            // right-hand control stays at the right edge whether or not Back is shown.
            Box(modifier = Modifier.weight(1f), contentAlignment = Alignment.CenterEnd) {
                // isLast is tested before the Next branch, so the last question never shows Next;
                // Finish appears only once that question has an answer.
                if (playing.isLast && playing.answer != null) {
                    FinishButton(playing, actions)
                } else if (playing.isLast) {
                    Hint(stringResource(R.string.quiz_hint_last))
                } else if (playing.answer != null && !autoAdvance) {
                    RespawnButton(
                        text = stringResource(R.string.quiz_next),
                        onClick = actions.onNext,
                        variant = ButtonVariant.Tonal,
                    )
                } else {
                    // Reached with no answer yet, or with an answer when autoAdvance is on.
                    Hint(stringResource(R.string.quiz_hint_auto))
                }
            }
        }
    }
}

@Composable
private fun FinishButton(playing: QuizStage.Playing, actions: QuizActions) {
    // Enabled only when every question is answered; shows loading while submitting.
    RespawnButton(
        text = stringResource(R.string.quiz_finish),
        onClick = actions.onSubmit,
        modifier = Modifier.fillMaxWidth(),
        size = ButtonSize.Large,
        enabled = playing.allAnswered,
        loading = playing.submitting,
    )
}

/** 中央寄せの淡い色で出す一行の説明。 */
@Composable
private fun Hint(text: String) {
    Text(
        text = text,
        fontSize = 12.sp,
        lineHeight = 17.sp,
        color = RespawnTheme.colors.textMuted,
        textAlign = TextAlign.Center,
        modifier = Modifier.fillMaxWidth().padding(vertical = RespawnSpacing.S2),
    )
}
