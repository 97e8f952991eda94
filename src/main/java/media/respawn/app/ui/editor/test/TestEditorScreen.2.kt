package media.respawn.app.ui.editor.test

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import media.respawn.app.R
import media.respawn.app.ui.components.EmptyState
import media.respawn.app.ui.components.RespawnTopAppBar
import media.respawn.app.ui.components.StateAction
import media.respawn.app.ui.components.StateTone
import media.respawn.app.ui.components.TopBarNavigation
import media.respawn.app.ui.icons.RespawnIcons
import media.respawn.app.ui.taxonomy.LoadFailedState
import media.respawn.app.ui.theme.RespawnTheme
import media.respawn.shared.authoring.test.TestEditorOpening

/**
 * Wraps an opening state that is not the editor itself in the test editor's own surface and
 * top bar. Back and the close button both call [onClose].
 */
@Composable
private fun OpeningFrame(
    onClose: () -> Unit,
    content: @Composable () -> Unit,
) {
    // While this frame is shown, system back calls onClose, matching the close icon in the top
    // bar.
    BackHandler(onBack = onClose)
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(RespawnTheme.colors.background),
    ) {
        RespawnTopAppBar(
            title = stringResource(R.string.editor_test_bar),
            navigation = TopBarNavigation(
                icon = RespawnIcons.close,
                contentDescription = stringResource(R.string.editor_test_close),
                onClick = onClose,
            ),
        )
        content()
    }
}

/**
 * The message shown when a test editor cannot be opened.
 *
 * The screens reuse the app's shared empty and failure states.
 */
@Composable
private fun OpeningProblem(
    opening: TestEditorOpening,
    onRetry: () -> Unit,
) {
    // Only call this with a state that is not Opened: the when must cover every case, and an
    // Opened value throws instead of drawing a screen.
    when (opening) {
        TestEditorOpening.Missing -> EmptyState(
            icon = RespawnIcons.alert,
            title = stringResource(R.string.editor_test_missing_title),
            description = stringResource(R.string.editor_test_missing_body),
        )

        TestEditorOpening.Locked -> EmptyState(
            icon = RespawnIcons.lock,
            title = stringResource(R.string.editor_test_locked_title),
            description = stringResource(R.string.editor_test_locked_body),
        )

        is TestEditorOpening.UnsupportedFormat -> EmptyState(
            icon = RespawnIcons.download,
            title = stringResource(R.string.editor_test_format_title),
            description = stringResource(R.string.editor_test_format_body),
        )

        is TestEditorOpening.Failed -> LoadFailedState(
            title = stringResource(R.string.editor_test_open_failed),
            failure = opening.failure,
            onRetry = onRetry,
        )

        is TestEditorOpening.Opened -> error("An opened editor is not a problem")
    }
}

/** The full-screen confirmation shown after a test is submitted. */
@Composable
fun TestSubmittedScreen(
    published: Boolean?,
    onDone: () -> Unit,
) {
    // System back is routed to onDone, so it does the same thing as the Done button instead of the
    // default back navigation.
    BackHandler(onBack = onDone)
    // True and false pick the published and moderation wording. Null falls back to the plain
    // submitted text, which names neither outcome.
    val (title, body) = when (published) {
        true -> R.string.editor_test_submitted_published to R.string.editor_test_submitted_published_body
        false -> R.string.editor_test_submitted_moderation to R.string.editor_test_submitted_moderation_body
        null -> R.string.editor_test_submitted to R.string.editor_test_submitted_body
    }
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(RespawnTheme.colors.background),
        contentAlignment = Alignment.Center,
    ) {
        EmptyState(
            icon = RespawnIcons.checkCircle,
            title = stringResource(title),
            description = stringResource(body),
            tone = StateTone.Success,
            action = StateAction(stringResource(R.string.editor_test_submitted_done), onDone),
            fullScreen = true,
        )
    }
}
