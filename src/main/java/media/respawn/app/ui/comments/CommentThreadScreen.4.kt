package media.respawn.app.ui.comments

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.text.input.TextFieldState
import androidx.compose.foundation.text.input.clearText
import androidx.compose.foundation.text.input.setTextAndPlaceCursorAtEnd
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.res.stringResource
import media.respawn.app.R
import media.respawn.app.ui.components.RespawnTopAppBar
import media.respawn.app.ui.components.TopBarNavigation
import media.respawn.app.ui.icons.RespawnIcons
import media.respawn.app.ui.theme.RespawnTheme
import media.respawn.shared.api.models.Comment
import media.respawn.shared.api.models.GifSticker
import media.respawn.shared.comments.CommentWriter
import media.respawn.shared.comments.CommentWriterState
import media.respawn.shared.comments.WriteMode

private fun setPaneFlag(
    state: MutableState<Boolean>,
    value: Boolean,
) {
    state.value = value
}

private fun paneFlag(state: MutableState<Boolean>): Boolean = state.value

private fun paneComment(state: MutableState<Comment?>): Comment? = state.value

private fun sendText(writer: CommentWriter, state: TextFieldState) {
    // The field is not cleared here; ComposerText clears it once the writer's finished count
    // changes.
    writer.send(state.text.toString())
}

@Composable
private fun ThreadComposer(
    text: TextFieldState,
    actions: ComposerActions,
    focusRequester: FocusRequester,
    writing: State<CommentWriterState>,
    active: State<Boolean>,
) {
    CommentComposer(writing.value, text, active.value, actions, focusRequester)
}

private fun deleteComment(
    writer: CommentWriter,
    comment: Comment,
    selected: MutableState<Comment?>,
) {
    // Selection is cleared before the delete is issued, so the pane stops referring to the comment
    // being removed.
    selected.value = null
    writer.delete(comment)
}

private fun attachGif(
    writer: CommentWriter,
    picking: MutableState<Boolean>,
    gif: GifSticker,
) {
    // The picker is closed before the gif is attached.
    picking.value = false
    writer.attachGif(gif)
}

@Composable
private fun ComposerText(
    state: CommentWriterState,
    text: TextFieldState,
) {
    // Clears the field each time the writer reports another finished send.
    var seenFinished by rememberSaveable { mutableLongStateOf(state.finished) }
    LaunchedEffect(state.finished) {
        // The saved counter starts at the current value, so neither the first composition nor a
        // restore after recreation clears the field; only a later change in the finished count
        // does.
        if (state.finished != seenFinished) {
            seenFinished = state.finished
            text.clearText()
        }
    }
    // Pre-fills the field when a different comment is opened for editing.
    val editTarget = (state.mode as? WriteMode.Edit)?.comment
    var seenEditTarget by rememberSaveable { mutableStateOf<String?>(null) }
    LaunchedEffect(editTarget?.id) {
        if (editTarget != null && editTarget.id != seenEditTarget) {
            text.setTextAndPlaceCursorAtEnd(editTarget.content)
        }
        // Recorded even when the target is null, so leaving edit mode and reopening the same
        // comment pre-fills it again, while a restore during the same edit keeps the typed text.
        seenEditTarget = editTarget?.id
    }
    // Restores an unsent draft into the composer, only while the field is
    // empty so text the user has typed is never overwritten.
    val lockedDraft = state.unsent
    // Keyed on the draft key, so each draft is offered once; a recomposition with the same key
    // does not try again.
    LaunchedEffect(lockedDraft?.key) {
        if (lockedDraft != null && text.text.isEmpty()) {
            text.setTextAndPlaceCursorAtEnd(lockedDraft.draft.content)
        }
    }
}

@Composable
private fun LookupPane(
    onBack: () -> Unit,
    content: @Composable () -> Unit,
) {
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(RespawnTheme.colors.background),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        RespawnTopAppBar(
            title = stringResource(R.string.comments_title),
            navigation = TopBarNavigation(
                icon = RespawnIcons.arrowLeft,
                description = stringResource(R.string.action_back),
                onClick = onBack,
            ),
        )
        content()
    }
}
