package media.respawn.app.ui.editor.test

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import media.respawn.app.ui.editor.common.ExitPrompt
import media.respawn.app.ui.editor.common.VersionChoice
import media.respawn.app.ui.editor.common.VersionSide
import media.respawn.app.ui.editor.common.exitPromptOf
import media.respawn.app.ui.editor.common.saveStatusOf
import media.respawn.shared.authoring.test.TestEditorSession

/** The host's current tab. */
private val MutableState<TestEditorTab>.uiTab: TestEditorTab get() = value

/** The host's current text, null when cleared. */
private val MutableState<String?>.uiTitle: String? get() = value

/** Whether the version picker is open. */
private fun isVersionPickerOpen(state: MutableState<Boolean>): Boolean = state.value

internal fun setVersionPickerOpen(state: MutableState<Boolean>, open: Boolean) { state.value = open }

/** The side a preview is shown from. */
private val MutableState<VersionSide?>.uiPreviewSide: VersionSide? get() = value

/** The side waiting to be chosen in the version compare. */
private val MutableState<VersionSide?>.uiPendingSide: VersionSide? get() = value

/** Whether a version restore is running. */
private fun isRestoring(state: MutableState<Boolean>): Boolean = state.value

internal fun setRestoring(state: MutableState<Boolean>, restoring: Boolean) { state.value = restoring }

/** The exit prompt being shown, if any. */
private val MutableState<ExitPrompt?>.uiExitPrompt: ExitPrompt? get() = value

/** Whether a session operation is running. */
private fun isSessionBusy(state: MutableState<Boolean>): Boolean = state.value

internal fun setSessionBusy(state: MutableState<Boolean>, busy: Boolean) { state.value = busy }

/** The categories dialog state. */
private val MutableState<CategoriesState>.uiCategories: CategoriesState get() = value

/** The host's current index. */
private val MutableIntState.uiIndex: Int get() = intValue

/** The image slot being edited. */
private val MutableState<TestImageSlot?>.uiImageSlot: TestImageSlot? get() = value

/** Whether the dialog is open. */
private fun isDialogOpen(state: MutableState<Boolean>): Boolean = state.value

private fun setDialogOpen(state: MutableState<Boolean>, open: Boolean) { state.value = open }

/** The delete problem being shown, if any. */
private val MutableState<DeleteProblem?>.uiDeleteProblem: DeleteProblem? get() = value

/** Whether the panel is expanded. */
private fun isExpanded(state: MutableState<Boolean>): Boolean = state.value

private fun setExpanded(state: MutableState<Boolean>, expanded: Boolean) { state.value = expanded }

/** Leave the test editor, confirming discarding unsaved edits first. */
private fun leaveEditor(scope: CoroutineScope, editor: TestDocumentEditor, leave: () -> Unit) {
    // Leaving is handed to the editor, which calls it only after its confirmation step.
    scope.launch { editor.confirmLeave(leave) }
}

/** Clear the shown delete problem, then delete this test, reporting any new problem. */
private fun deleteDocument(scope: CoroutineScope, problem: MutableState<DeleteProblem?>, session: TestEditorSession) {
    // Cleared before the launch so an earlier problem is not shown while the delete runs; a null
    // result leaves nothing shown.
    setProblem(problem, null)
    scope.launch { setProblem(problem, session.delete()) }
}

/** Check the save status on a leave tap and either leave or prompt. */
private fun checkExit(editor: TestDocumentEditor, leave: () -> Unit, snapshot: State<TestEditorState>, exitPrompt: MutableState<ExitPrompt?>) {
    // Uses the state and upload flag at the moment of the tap; a null prompt means leaving needs
    // no confirmation.
    val prompt = exitPromptOf(saveStatusOf(editorStateOf(snapshot)), editor.uploading)
    if (prompt != null) setPrompt(exitPrompt, prompt) else leave()
}

// Back closes the innermost open layer first; with none open it leaves.
private fun proceedIfClear(compare: Pair<*, *>?, choice: VersionChoice?, exit: () -> Unit, versionSide: MutableState<VersionSide?>, pickerOpen: MutableState<Boolean>, text: MutableState<String?>) {
    // Checked in fixed order (compare, then picker, then text), so one press clears only the first
    // open layer found.
    if (compare != null) setSide(versionSide, null) else if (choice != null) setVersionPickerOpen(pickerOpen, false) else if (text.uiTitle != null) setText(text, null) else exit()
}

/** Remember the tapped image slot, then open the image dialog. */
private fun pickSlot(createImage: () -> Unit, slot: MutableState<TestImageSlot?>, value: TestImageSlot) {
    // The slot is stored first so the image dialog opened next can read which slot was tapped.
    setSlot(slot, value)
    createImage()
}

/** Save the editor's document to the session. */
private fun saveDocument(scope: CoroutineScope, editor: TestDocumentEditor, session: TestEditorSession) {
    scope.launch { editor.uploadTestDocument(session) }
}

/** Open the test in the site editor. */
private fun openInSiteEditor(openUrl: (String) -> Unit, environment: TestEditorEnvironment, state: State<TestEditorState>) {
    openUrl(environment.siteEditorUrl(editorStateOf(state).serverId))
}

/** Reload the session. */
private fun reloadSession(scope: CoroutineScope, session: TestEditorSession) {
    scope.launch { session.reload() }
}

/** Sync the editor's document with the session. */
private fun syncDocument(scope: CoroutineScope, editor: TestDocumentEditor, session: TestEditorSession) {
    scope.launch { editor.sync(session) }
}

/** Apply the chosen side of the version compare, marking the restore as running meanwhile. */
private fun chooseVersion(scope: CoroutineScope, restoring: MutableState<Boolean>, editor: TestDocumentEditor, session: TestEditorSession, pendingSide: MutableState<VersionSide?>, chosen: VersionSide) {
    // Set before the launch so the restore shows as running from the tap, before the coroutine
    // first resumes.
    setRestoring(restoring, true)
    scope.launch {
        editor.restoreVersion(chosen, session)
        setRestoring(restoring, false)
        // The pending side is cleared only after the restore and the flag reset, so it stays
        // chosen while the restore runs.
        setSide(pendingSide, null)
    }
}

/** Close the dialog, then run the follow-up. */
private fun closeDialogThen(then: () -> Unit, dialogOpen: MutableState<Boolean>) {
    // The dialog is closed first, so a follow-up that reopens it through the same state leaves it
    // open.
    setDialogOpen(dialogOpen, false)
    then()
}

/** Close the session, marking it busy meanwhile. */
private fun closeSession(scope: CoroutineScope, busy: MutableState<Boolean>, session: TestEditorSession) {
    // Marked busy before the launch, so the flag is already set when this call returns.
    setSessionBusy(busy, true)
    scope.launch {
        session.close()
        setSessionBusy(busy, false)
    }
}

/** Dismiss the exit prompt, then run the follow-up. */
private fun dismissPromptThen(then: () -> Unit, exitPrompt: MutableState<ExitPrompt?>) {
    // The prompt is cleared first, so a follow-up that sets a new prompt keeps it shown.
    setPrompt(exitPrompt, null)
    then()
}
