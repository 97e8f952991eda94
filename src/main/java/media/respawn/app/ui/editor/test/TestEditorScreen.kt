package media.respawn.app.ui.editor.test

import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import media.respawn.shared.authoring.test.TestEditorClosed
import media.respawn.shared.authoring.test.TestEditorOpening
import media.respawn.shared.authoring.test.TestEditorState
import media.respawn.shared.authoring.test.TestStatus

internal const val TEST_SAVE_TAG = "test-save"
internal const val TEST_SUBMIT_TAG = "test-submit"

internal fun readOnlyNoticeOf(state: TestEditorState): ReadOnlyNotice? {
    // A closed editor shows no notice. Unsupported parts outrank a missing edit right, and unknown
    // capabilities (null) show no notice.
    if (state.closed != null) return null
    val unsupported = state.readOnly
    if (unsupported.isNotEmpty()) return ReadOnlyNotice.Unsupported(unsupported)
    val caps = state.capabilities
    if (caps != null && !caps.canEdit) return ReadOnlyNotice.NotAllowed
    return null
}

/**
 * Order matters: a Published test always updates in place whatever the capabilities, and unknown
 * capabilities fall back to Send before publish rights are checked.
 */
internal fun submitActionOf(state: TestEditorState): SubmitAction =
    when {
        state.document.status == TestStatus.Published -> SubmitAction.InPlace
        state.capabilities == null -> SubmitAction.Send
        state.capabilities?.canPublish == true -> SubmitAction.Publish
        else -> SubmitAction.Moderation
    }

@Composable
public fun TestEditorScreen(
    environment: TestEditorEnvironment,
    target: TestEditorTarget,
    onClose: () -> Unit,
    onClosed: (TestEditorClosed) -> Unit,
    onOpenUrl: (String) -> Unit,
) {
    val scope = rememberCoroutineScope()
    // Rebuilt when the environment or scope changes, so sessions never outlive their scope.
    val editors = remember(environment, scope) { environment.editors(scope) }
    // The local id of a draft this specific `New` open created. Saved
    // so a config change or return from background reopens that exact
    // draft instead of creating another one: the stable local id is the whole dedupe.
    var createdLocalId by rememberSaveable { mutableStateOf<String?>(null) }
    // Bumped by Retry to rerun the open.
    var attempt by remember { mutableIntStateOf(0) }
    var opening by remember { mutableStateOf<TestEditorOpening?>(null) }

    // Reruns when the target changes or Retry bumps the attempt.
    LaunchedEffect(target, attempt) {
        // Clearing first shows the spinner again while a retry or new target loads, instead of the
        // previous problem or session.
        opening = null
        opening =
            when {
                // Reopen this open's own draft, never a fresh one.
                createdLocalId != null -> editors.openDraft(createdLocalId!!)
                target is TestEditorTarget.New -> editors.create(target.type)
                target is TestEditorTarget.Draft -> editors.openDraft(target.localId)
                target is TestEditorTarget.Test -> editors.openTest(target.testId)
                else -> error("Unknown target $target")
            }
        // Record the draft this open created so recreation picks it up above.
        val session = (opening as? TestEditorOpening.Opened)?.session
        // Only a New open records its draft; Draft and Test targets already carry a stable id.
        if (target is TestEditorTarget.New && session != null) {
            createdLocalId = session.state.value.localId
        }
    }

    val current = opening
    if (current is TestEditorOpening.Opened) {
        TestEditorHost(current.session, environment, onClose, onClosed, onOpenUrl)
        return
    }
    // Null means the open is still running.
    if (current == null) {
        OpeningFrame(onClose) {
            CircularProgressIndicator(Modifier.testTag("test-loading"))
        }
        return
    }
    // Any other outcome is a problem; Retry bumps the attempt, which reruns the open above.
    OpeningFrame(onClose) { OpeningProblem(current) { attempt++ } }
}
