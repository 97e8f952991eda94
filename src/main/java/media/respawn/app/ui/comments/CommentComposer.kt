package media.respawn.app.ui.comments

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.ime
import androidx.compose.foundation.layout.navigationBars
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.union
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.text.input.TextFieldState
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import media.respawn.app.R
import media.respawn.app.ui.components.ButtonSize
import media.respawn.app.ui.components.RespawnButton
import media.respawn.app.ui.components.StateTone
import media.respawn.app.ui.theme.RespawnSpacing
import media.respawn.app.ui.theme.RespawnTheme
import media.respawn.shared.comments.CommentWriterState

/** The comment writer: a sign-in prompt for guests, otherwise status lines and the input row. */
@Composable
fun CommentComposer(
    state: CommentWriterState,
    text: TextFieldState,
    signedIn: Boolean,
    actions: ComposerActions,
    field: FocusRequester,
    modifier: Modifier = Modifier,
) {
    val colors = RespawnTheme.colors
    Column(
        modifier
            .fillMaxWidth()
            .background(colors.card)
            // Keeps the composer above the keyboard and the navigation bar.
            .windowInsetsPadding(WindowInsets.ime.union(WindowInsets.navigationBars)),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // Drawn before the sign-in check, so guests and signed-in users both get the top divider.
        HorizontalDivider(thickness = 1.dp, color = colors.divider)

        if (!signedIn) {
            GuestInvitation(actions.onSignIn)
            // This exits only the Column's content lambda, not CommentComposer. Guests therefore
            // get the divider and the invitation, but no status lines and no input row.
            return@Column
        }

        Column(
            Modifier.padding(horizontal = RespawnSpacing.gutter, vertical = RespawnSpacing.s1),
            verticalArrangement = Arrangement.spacedBy(RespawnSpacing.s1),
        ) {
            ModeLine(state.mode, state.busy, actions)
            state.failure?.let { FailureLine(it, state.mode, actions.onDismissFailure) }
            // The unsent prompt stays hidden while a send is in progress or a failure is shown.
            // When both a failure and an unsent draft exist, only the failure line appears.
            if (state.unsent != null && !state.busy && state.failure == null) {
                UnsentLine(actions.onDiscardUnsent)
            }
            // Unlike the unsent prompt, this note ignores busy and failure, so it can appear
            // alongside either of them.
            if (state.unsentLost) {
                NoteLine(
                    stringResource(R.string.comment_unsent_lost),
                    StateTone.Warning,
                    stringResource(R.string.action_close),
                    actions.onDismissUnsentLost,
                )
            }
            AttachmentLine(state, actions)
        }

        // The input row sits outside the padded column, so the gutter and s1 padding apply to the
        // status lines only.
        InputRow(state, text, actions, field)
    }
}

/** The sheet's role for people who can read but not write. */
@Composable
private fun GuestInvitation(onSignIn: () -> Unit) {
    Row(
        Modifier
            .padding(horizontal = RespawnSpacing.gutter, vertical = RespawnSpacing.s2)
            .testTag(COMMENT_GUEST_TAG),
        horizontalArrangement = Arrangement.spacedBy(RespawnSpacing.s3),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(
            stringResource(R.string.comment_guest_invite),
            modifier = Modifier.weight(1f),
            color = RespawnTheme.colors.textSecondary,
            style = MaterialTheme.typography.bodySmall,
        )
        RespawnButton(
            text = stringResource(R.string.action_sign_in),
            onClick = onSignIn,
            size = ButtonSize.Small,
        )
    }
}

const val COMMENT_FIELD_TAG = "comment-field"
const val COMMENT_GIF_GRID_TAG = "comment-gif-grid"
const val COMMENT_GUEST_TAG = "comment-guest"
const val COMMENT_SEND_TAG = "comment-send"
const val COMMENT_MAX_LENGTH = 10000
private const val PERCENT = 100
private const val FIELD_MAX_LINES = 5
private const val GIF_SEARCH_DEBOUNCE_MS = 300L
private const val LOAD_AHEAD = 6
/**
 * 1024 × 1024 bytes.
 */
private const val MIB = 1048576L
private val PreviewSize: Dp = 64.dp
private val GifCell: Dp = 96.dp
